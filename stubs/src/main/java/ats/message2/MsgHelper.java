package ats.message2;

import ats.message2.Exception.SerializerException;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Stand-in for the CEDA client's serializer: it writes the map as JSON with fastjson.
 */
public class MsgHelper {

	public static String Serializer(Map<String, ?> map, CharsetConvertType type) throws SerializerException {
		return JSON.toJSONString(map);
	}
}
