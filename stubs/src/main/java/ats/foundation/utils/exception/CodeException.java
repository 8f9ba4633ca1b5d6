package ats.foundation.utils.exception;

/**
 * Stand-in for the CEDA client's error that carries a code beside its message.
 */
public class CodeException extends Exception {

	private String code;

	public CodeException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String code() {
		return code;
	}
}
