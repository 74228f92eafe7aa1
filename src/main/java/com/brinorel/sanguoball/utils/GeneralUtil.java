/*
 * Splits a delimited string into key/value pairs in two passes: first into entries on one
 * separator, then each entry at the first match of a second separator. The query-string variant
 * fixes these to "&" and "=", and main prints four keys parsed from a sample string.
 */
package com.brinorel.sanguoball.utils;

import java.util.HashMap;
import java.util.Map;

public class GeneralUtil {
	//这是一个通用的字符串解析函数
	//strInput输入字符串
	//splitParameter第一层切分标志
	//splitName第二层切分标志
	//例子：type=1,id=25,content=123  看成string
	//parseStringParameters(string,",","=")会返回一个Map放着对于的键值对
	public static Map<String, String> parseStringParameters(String strInput,String splitParameter, String splitName)
    {
		Map<String, String> oMapParameter = new HashMap<String, String>();
        // split takes a regular expression, and an empty input yields one empty entry, which is
        // stored as key "" with value "".
        String [] szParameters = strInput.split(splitParameter);
        if (szParameters.length == 0)
        {
        	return oMapParameter;
        }
        
        for (int nIndex = 0; nIndex < szParameters.length; nIndex++)
        {
            int nSepInd = szParameters[nIndex].indexOf(splitName);
            // 不存在等号
            if (nSepInd == -1)
            {
                // An entry without the separator becomes a key with an empty value; a repeated key
                // keeps the last value put.
                oMapParameter.put(szParameters[nIndex], "");
                continue;
            }

            // Only the first separator splits, so "id=10=x" maps id to "10=x".
            String name = szParameters[nIndex].substring(0, nSepInd);
            String value = szParameters[nIndex].substring(nSepInd + 1,szParameters[nIndex].length());

            oMapParameter.put(name, value);
        }
        return oMapParameter;
    }
	
	public static Map<String, String> parseQueryStringParameters(String strInput)
    {
		return parseStringParameters(strInput, "&", "=");
    }
	
	public static void main(String[] argv)
	{
		String strInput = "type=aaa&id=10=targetUrl=http://a.app.qq.com/o/simple.jsp?pkgname=com.brinorel.sanguoball&content=aaabbb";
		Map<String, String> para = parseQueryStringParameters(strInput);
		System.out.println("type=" + para.get("type") + 
				"&id=" + para.get("id") + 
				"&targetUrl=" + para.get("targetUrl") +
				"&content=" + para.get("content"));
	}
}
