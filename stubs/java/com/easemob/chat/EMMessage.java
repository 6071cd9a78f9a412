// Stand-in for the Easemob 2.x SDK (a messaging service), written for this app.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Built by the host side with the constructor and setAttribute. */
public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VOICE, LOCATION, CMD }

    private final Type type;
    private final String from;
    private final MessageBody body;
    private final String msgId;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public EMMessage(Type type, String from, MessageBody body) {
        this(type, from, body, UUID.randomUUID().toString());
    }

    private EMMessage(Type type, String from, MessageBody body, String msgId) {
        this.type = type;
        this.from = from;
        this.body = body;
        this.msgId = msgId;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public MessageBody getBody() {
        return body;
    }

    public int getIntAttribute(String key) throws EaseMobException {
        Object v = attributes.get(key);
        if (!(v instanceof Integer)) {
            throw new EaseMobException("no int attribute " + key);
        }
        return (Integer) v;
    }

    public String getStringAttribute(String key) throws EaseMobException {
        Object v = attributes.get(key);
        if (!(v instanceof String)) {
            throw new EaseMobException("no string attribute " + key);
        }
        return (String) v;
    }

    @Override
    public String toString() {
        return "msg{" + msgId + " " + type + " from:" + from + " " + body + " " + attributes + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeString(from);
        out.writeString(msgId);
        // Only cmd and txt bodies survive the parcel; any other body reads back as null, whereas
        // the Easemob SDK parcels every body type.
        out.writeString(body instanceof CmdMessageBody ? "cmd" : body instanceof TextMessageBody ? "txt" : null);
        out.writeString(body instanceof CmdMessageBody ? ((CmdMessageBody) body).action
                : body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : null);
        out.writeMap(attributes);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            Type type = Type.valueOf(in.readString());
            String from = in.readString();
            String msgId = in.readString();
            String kind = in.readString();
            String text = in.readString();
            MessageBody body = "cmd".equals(kind) ? new CmdMessageBody(text)
                    : "txt".equals(kind) ? new TextMessageBody(text) : null;
            EMMessage m = new EMMessage(type, from, body, msgId);
            in.readMap(m.attributes, EMMessage.class.getClassLoader());
            return m;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
