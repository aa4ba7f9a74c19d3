package ru.pelraro.android.adman;

public class RBCountersEnums {
	
	/**
	 * JSON IO error
	 */
	public static final int JSON_IO_ERROR = 594392;
	
	/**
	 * Image IO error
	 */
	public static final int IMAGE_IO_ERROR = 594393;
	
	/**
	 * JSON convert error (prepareData())
	 */
	public static final int CONVERT_TO_JSON_ERROR = 594394;
	
	/**
	 * Error reading JSON data (prepareData())
	 */
	public static final int PARSE_JSON_ERROR = 594396;
	
	/**
	 * Success init 
	 */
	public static final int INIT_SUCCESSFULLY = 594397;
	
}
