package ru.pelraro.android.adman;

import java.util.HashMap;
import java.util.Map;

public class AdRequest
{
	//Map of parameters for this request
	private Map<String, Object> _params = null;
	
	//Standart constructor
	public AdRequest()
	{
		_params = new HashMap<String, Object>();
	}
	
	//Add  key-value param to this ad request
	public void addParam(String key, Object value)
	{
		_params.put(key, value);
	}
	
	//Add set of key-value pairs as params to this ad request
	public void addParams(Map<String, Object> params)
	{
		_params.putAll(params);
	}
	
	//Return Map of used parameters in this ad request.
	public Map<String, Object> getRequestMap()
	{
		return _params;
	}
}
