/*
 * Immutable pair of a friend's avatar path or URL and display name, both fixed at construction and
 * only read afterwards.
 */
package cn.calsaza.uikit.model;

/**
 * 好友:头像路径或 URL 和名字
 */
public class ChatFriendInfo {
    private final String avatar;
    private final String name;

    public ChatFriendInfo(String avatar, String name) {
        this.avatar = avatar;
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }
}
