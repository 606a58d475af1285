/*
 * Holds invitation details: a list of friend entries, each an email and a status, plus a current
 * bonus, a personal code, an invitation message and a message string. The four strings carry Gson
 * @Expose and @SerializedName marks keyed by their own names, while the friends list has neither.
 * Each accessor stores or returns the value exactly as given, so the list passed to setFriends is
 * the same one getFriends hands back.
 */
package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InvitePojo {

    public ArrayList<friends> friends;

    public ArrayList<friends> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<friends> friends) {
        this.friends = friends;
    }

    /**
     * Non-static inner class, so every instance needs an enclosing InvitePojo, as in invite.new
     * friends(); its fields are package-private and are reached through these accessors.
     */
    public class friends{
        String email;
        String status;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
    @Expose
    @SerializedName("current_bonus")
    private String current_bonus;

    public String getCurrent_bonus() {
        return current_bonus;
    }

    public void setCurrent_bonus(String current_bonus) {
        this.current_bonus = current_bonus;
    }

    @Expose
    @SerializedName("personal_code")
    private String personal_code;

    public String getPersonal_code() {
        return personal_code;
    }

    public void setPersonal_code(String personal_code) {
        this.personal_code = personal_code;
    }

    @Expose
    @SerializedName("invitation_message")
    private String invitation_message;

    public String getInvitation_message() {
        return invitation_message;
    }

    public void setInvitation_message(String invitation_message) {
        this.invitation_message = invitation_message;
    }

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
