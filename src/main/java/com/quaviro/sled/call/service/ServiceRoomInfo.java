package com.quaviro.sled.call.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A conference room as the room service returns it: its id, speaker and participants. */
public class ServiceRoomInfo implements Serializable {
    private static final long serialVersionUID = 5803530227434411658L;

    protected String roomId;
    /** The user everybody is made to watch, or null. */
    protected String speakerUserId;
    protected List<ServiceRoomUserInfo> participantsList;

    public String getRoomId() {
        return roomId;
    }

    public String getSpeakerUserId() {
        return speakerUserId;
    }

    public List<ServiceRoomUserInfo> getParticipantsList() {
        if (participantsList == null)
            participantsList = new ArrayList<>();
        return participantsList;
    }

    public static class ServiceRoomUserInfo implements Serializable {
        private static final long serialVersionUID = -1919567549183454913L;

        protected String userId;
        protected String userName;
        /** The id this user has in the RTC channel. */
        protected Integer uid;
        /** Muted by the room owner. */
        protected boolean silent;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public Integer getUid() {
            return uid;
        }

        public boolean isSilent() {
            return silent;
        }
    }
}
