package ats.message2;

/**
 * Stand-in for the CEDA client's charset conversions; None leaves text as it is.
 */
public enum CharsetConvertType {
	None
}
