package ats.message2.Exception;

/**
 * Stand-in for the CEDA client's error on serializing a message.
 */
public class SerializerException extends Exception {
}
