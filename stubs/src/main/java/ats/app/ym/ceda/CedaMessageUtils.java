package ats.app.ym.ceda;

import com.adaptiveMQ2.message.Message;
import com.adaptiveMQ2.message.MessageBody;
import com.adaptiveMQ2.message.MessageBodyException;

/**
 * Stand-in for the CEDA client's message helpers: a body keeps its content as it is given.
 */
public class CedaMessageUtils {

	public static MessageBody createMessageBody(String content, Object key, String format, boolean isZip, int version, Object extend, Message message) {
		return new MessageBody(content);
	}

	public static String getContent(MessageBody body) throws MessageBodyException {
		if (body == null) {
			throw new MessageBodyException("no message body");
		}
		return body.getContent();
	}

	public static String getSid(Message message) {
		return message.getSignalID();
	}
}
