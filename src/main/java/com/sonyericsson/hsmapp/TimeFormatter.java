package com.sonyericsson.hsmapp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class reformat the epoch time into a string in the format of:
 * "month-day hour:minute" 
 */
public final class TimeFormatter
{

 	private Calendar calendar;

 	/**
	 * Constructor
	 */
	public TimeFormatter( String aTime )
	{
		// epoch seconds shown in UTC+8, whatever the device's zone and daylight saving time
		calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );

		Date d = new Date (  Long.parseLong(aTime) * 1000L + 28800000 );
		calendar.setTime( d );

	}

	/**
	 * Generate a string in the format of:
	 * "month-day hour:minute" 
	 *
	 * @return convert the epoch time into a string for displaying
	 */	
      
	public final String toString()
	{
		// Result looks like "3-05 09:07". The month is not zero padded.
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		StringBuffer	sBuff = new StringBuffer();
		
		sBuff.append( month );
		sBuff.append('-');        	
		if ( day < 10 )
		{
			sBuff.append('0');
			sBuff.append( day );
		}		
		else
		{
			sBuff.append(day);	
		}
		sBuff.append( " ");			
	
		if ( hour < 10)
		{
			sBuff.append( '0' );
			sBuff.append( hour );
		}
		else
		{
			sBuff.append( hour );
		}
	
		sBuff.append(':');			
		if ( minute < 10 )
		{
			sBuff.append('0');
			sBuff.append( minute );
		}
		else
		{
			sBuff.append( minute );		
		}

		return sBuff.toString();		
	}
}
