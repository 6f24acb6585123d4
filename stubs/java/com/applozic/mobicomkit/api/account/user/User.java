// Stand-in for Applozic's User: who signs in to chat.
package com.applozic.mobicomkit.api.account.user;

public class User {
    private String userId, displayName, email;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setEmail(String email) { this.email = email; }
}
