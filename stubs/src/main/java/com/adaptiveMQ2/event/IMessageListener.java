package com.adaptiveMQ2.event;

import com.adaptiveMQ2.message.Message;

/**
 * Stand-in for the CEDA client's message listener: called with each reply or publication.
 */
public interface IMessageListener {

	void onMessage(Message message);
}
