package com.wn.retail.jpos113.posprinter;

import java.util.HashMap;
import java.util.Map;

import jpos.POSPrinterConst;

/**
 * Converts between printer dots and the JavaPOS map mode units, using units per inch as the common
 * scale.
 */
public class MapModeConverter { 

	/**
	 * This factory method caches the MapModeConverter objects for the given argument
	 * 'dpi' (dots per inch).
	 * This way every time the same MapModeConverter object will be returned for the
	 * same 'dpi' value.
	 * 
	 * @param dpi the desired dpi value, used as the base unit of the desired
	 * 			  MapModeConverter object. Must be >= 1.
	 * @return exactly one preconfigured MapModeConverter object for the given
	 * argument 'dpi'	 
	 * @throws IllegalArgumentException if the argument is not valid ( < 1)		 
	 */
	public static MapModeConverter getMapModeConverterFor(int dpi) {
		// Every caller with the same dpi gets the same object, so a mode set through
		// setCurrentMode applies to all of them. An invalid dpi throws in the constructor before
		// the put, so nothing is cached for it.
		if (!mapModeConverterCache.containsKey(dpi)) {
			mapModeConverterCache.put(dpi, new MapModeConverter(dpi));		
		}		
		return mapModeConverterCache.get(dpi);
	}
	
	private static Map<Integer, MapModeConverter> mapModeConverterCache = new HashMap<Integer, MapModeConverter>();
	
	private final int dpi;
	
	private int unitPerInch;
	
	
	private MapModeConverter(int dpi) {
		if (dpi < 1) {
			throw new IllegalArgumentException("dpi has to be >= 1");
		}
		this.dpi = dpi;
		// Dots mode makes unitPerInch equal to dpi, so both conversions return their input until
		// another mode is set.
		setCurrentMode(POSPrinterConst.PTR_MM_DOTS); // this is the default mode, which is the unit per inch resolution (ie. dpi) 
	}
	
	/**
	 * Sets the desired map mode unit. This has to take one of the unit codes
	 * (see POSPrinterConst.PTR_MM_...) and returns this MapModeConverter.
	 * 
	 * @param mapMode the mapMode to use for following conversions
	 * @return a reference to this MapModeConverter object
	 * @throws IllegalArgumentException if the mapMode is not one of the POSPrinterConst.PTR_MM_... units 
	 */
	public MapModeConverter setCurrentMode(int mapMode) {
		switch(mapMode) {
		case POSPrinterConst.PTR_MM_DOTS:
		// is used as base unit, it has to be set as the dpi value, as the converter
		// uses this as the base unit:
			unitPerInch = dpi; 
			break;
		case POSPrinterConst.PTR_MM_TWIPS:
		// 1 inch has 1440 twips:
			unitPerInch = 1440;
			break;
		case POSPrinterConst.PTR_MM_ENGLISH:
		// 1 inch has 1000 english units:
			unitPerInch = 1000;
			break;
		case POSPrinterConst.PTR_MM_METRIC:
		// 1 inch has 2540 metric units:
			unitPerInch = 2540;
			break;
		default:
			throw new IllegalArgumentException("Invalid mapMode");
		}
		return this;
	}
	
	/**
	 * Converts the argument 'value' from dots to the currently selected unit
	 * and returns this value. The currently selected unit has been set with
	 * a previous call to setCurrentMode(...).
	 *
	 * The result is truncated, but a positive value never becomes 0 (it is
	 * raised to 1). Results above Integer.MAX_VALUE are forced to
	 * Integer.MAX_VALUE; values <= 0 are returned unchanged.
	 * 
	 * @param value the value (in dots) to be converted to the current map mode
	 * @return the converted value in the current map mode unit
	 */
	public int toCurrentMode(int value) {
		if (value <= 0) {
			return value;
		}
		return convertToUnit(value, unitPerInch, dpi);
	}
	
	
	/**
	 * Converts the argument 'value' into dots and returns the result.
	 * The argument will be seen as specified in the map mode unit that
	 * has been set with a previous call to setCurrentMode(...).
	 * 
	 * The result is truncated, but a positive value never becomes 0 (it is
	 * raised to 1). Results above Integer.MAX_VALUE are forced to
	 * Integer.MAX_VALUE; values <= 0 are returned unchanged.
	 * 
	 * @param value the value (in the current map mode) to be converted to dots
	 * @return the converted value in dots
	 */
	public int toDots(int value) {
		if (value <= 0) {
			return value;
		}
		return convertToUnit(value, dpi, unitPerInch);
	}
	
	private int convertToUnit(int value, int srcUnitPerInch, int destUnitPerInch) {
		long calc = ((long)value) * srcUnitPerInch / destUnitPerInch; 
		if (calc == 0 && value >0) { // ie. before conversion the value was too small for the new unit...
									// so we need to round up there to get the min supported
									// value (ie. 1 px resp. 1 um resp. 1 english resp. 1 twips)
			return 1;
		}
		
		// At 1 dpi in metric mode, a large dot count times 2540 can exceed the int range; such
		// results are clamped here.
		if (calc > Integer.MAX_VALUE) {
			 return Integer.MAX_VALUE;
		}
		
		return (int) calc;
	}
	
}
