// Stand-in for the phone's SMS, which MicroEmulator has not: Connector.open("sms://...") lands here.
// Nothing is sent and send() answers unsent; only a test may set answerSent to make it answer sent.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection, TextMessage {
    public static boolean answerSent;

    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public Message newMessage(String type) {
        return this;
    }

    public void setPayloadText(String data) {
    }

    public void send(Message msg) throws IOException {
        if (!answerSent) {
            throw new IOException("not sent");
        }
    }

    public void close() {
    }
}
