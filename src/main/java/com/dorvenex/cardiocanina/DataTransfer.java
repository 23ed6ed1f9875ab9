/*
 * Turns the shared static Date dt into short strings by slicing its toString form, "EEE MMM dd
 * HH:mm:ss zzz yyyy", which always names months in English. dt must be set before either method is
 * called.
 */
package com.dorvenex.cardiocanina;

import java.util.Date;

public class DataTransfer {

	public static Date dt;
	/**
	 * Index 0 is empty, so each month's index equals its number: Jan is 1 and Dec is 12.
	 */
	private static String month[]={"", "Jan", "Feb", "Mar", "Apr", "May", "Jun","Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}; 
	/**
	 * Returns day/month with the month zero-padded. For "Tue Mar 05 …" it returns "05/03", and for
	 * October the month is "10".
	 */
	public static String getDate()
	{
		String text = dt.toString();
		String m=text.substring(4,7);
		String d=text.substring(8,10);
		 
		for(int i=0;i<13;i++)
		{
			if(m.equals(month[i]))
			{
				if(i>9)
				{
					m= ""+i;
				}
				else
				{
					m="0"+i;
				}
				break;
			}
		}
		return d+"/"+m;
	}
	/**
	 * Formats dt as 12-hour time, e.g. 14:07 becomes "2:07pm", 09:05 becomes "9:05am", 12:30
	 * becomes "12:30pm" and 00:10 becomes "12:10am".
	 */
	public static String getTime()
	{
		String time="";
		String text = dt.toString();
		
		// Characters 11–12 hold the 24-hour hour and characters 14–15 the minutes.
		int hr = Integer.parseInt(text.substring(11, 13));
		String minute = text.substring(14,16);
		if(hr>=12)
		{
			time= "" + (hr==12 ? 12 : hr-12) +":"+minute+"pm";
		}
		else
		{
			time= "" + (hr==0 ? 12 : hr) +":"+minute+"am";
		}
		return time;
	}
	
	
}
