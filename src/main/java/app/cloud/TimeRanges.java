/*
 * Interprets an hourly schedule string in which "(h)" marks hour h as allowed and an optional
 * "(h)=" followed by two characters picks a part of that hour. parseHourValue reads the code for
 * one hour, fillMinuteRange turns it into start and end minutes within the hour, and
 * computeRangeEnd and computeRangeStart walk the hours to sum the allowed time after a moment or
 * to find where the allowed block around it ends. Results are Dates measured from Util.MIN_DATE
 * and are used only for their time of day.
 */
package app.cloud;

import java.util.Date;

public class TimeRanges {
	/**
	 * Maps a type code to the first and last minute of the allowed part of the hour, for example
	 * type 3 gives 15 to 44; the end minute itself is allowed.
	 */
	public static void fillMinuteRange(int hour,int type,Value start,Value end) {
		int min1  = 30;
		int min2  = 29;
		
		switch (type) {
			case 2: min1=00;min2=29;break;
			case 6: min1=15;min2=29;break;
			case 7: min1=30;min2=44;break;
			case 3: min1=15;min2=44;break;
			case 1: min1=00;min2=59;break;
			case 4:  min1=30;min2=59;break;
			case 8:  min1=45;min2=59;break;
			case 5:  min1=00;min2=14;break;
			case 9:  min1=00;min2=44;break;
			case 10: min1=15;min2=59;break;
			// Unlisted codes cover only the first minute, 00 to 00.
			default:  min1=00;min2=00;break;
		}
		
		start.date = Util.withTime(Util.MIN_DATE,hour,min1,00);
		end.date   = Util.withTime(Util.MIN_DATE,hour,min2,00);
	}
	
	/**
	 * Returns 0 when "(hour)" is absent, 1 when it has no "=", otherwise the two characters after
	 * "=" as a number, falling back to 1 when they do not parse or the string is too short. For
	 * "(9)(10)=04" hour 9 gives 1, hour 10 gives 4 and hour 11 gives 0.
	 */
	public static int parseHourValue(String schedule,int hour) {
		String testtext  = "("+hour+")";
		if (schedule.indexOf(testtext)<0) return 0;
		String testtext2 = "("+hour+")=";
		int off = schedule.indexOf(testtext2);
		if (off<0) return 1;
		int result = 1;
		try {
			result = Integer.parseInt(schedule.substring(off+testtext2.length(), off+testtext2.length()+2));
		}catch(Exception ex) {
			result = 1;
		}
		return result;		
	}
  
	/**
	 * Sums every allowed slot from the current hour to hour 23, counting the slot that contains
	 * the moment from that moment on, and each slot including its end minute. At 10:20 with
	 * "(10)(11)" it adds 39+1 and 59+1 minutes, giving MIN_DATE plus 1 h 40 min.
	 */
	public static Date computeRangeEnd(String schedule,Date dateLimit) {
			Date result = Util.MIN_DATE;

			int checkHour = dateLimit.getHours();
	
			// =============================
			// ==== search in schedule =====
			// =============================

			int checkMinute = dateLimit.getMinutes();
			
			Date dateEnd   = Util.MIN_DATE;
			Date dateStart = Util.MIN_DATE;
			
			Date checkDate = new Date(Util.MIN_DATE.getTime() + checkHour*60*60*1000 + checkMinute*60*1000);
			
			for (int hour=0;hour<24;hour++) {
				if (hour>=checkHour) { 
					int modus = TimeRanges.parseHourValue(schedule,hour);
					if (modus>0) {
						Value startVal = new Value(dateStart);
						Value endVal = new Value(dateEnd);
						fillMinuteRange(hour,modus,startVal,endVal);
						dateStart = startVal.date;
						dateEnd   = endVal.date; 
						
						// A slot lying entirely before the moment adds nothing, for example 00–14
						// when it is 10:20.
						if (!dateStart.before(checkDate) || !dateEnd.before(checkDate)) {  // count from checkDate if it lies inside the range, else the whole range
							if (Util.getMinutesOfDay(dateStart) <=Util.getMinutesOfDay(checkDate) && Util.getMinutesOfDay(checkDate)<=Util.getMinutesOfDay(dateEnd))
								result = new Date(result.getTime() + dateEnd.getTime() - checkDate.getTime() +60000L );
							else
								result = new Date(result.getTime() + dateEnd.getTime() - dateStart.getTime() +60000L );
						}
						
					}
				}
			}		
		
		return result;
	}
	
	/**
	 * Follows the consecutive allowed hours from the current one while each slot contains the
	 * probe time, and returns the last allowed minute of that block, or Util.MIN_DATE itself when
	 * the moment lies in no allowed slot.
	 */
	public static Date computeRangeStart(String schedule,Date dateLimit) {
		Date result = Util.MIN_DATE;

		Date dateMin = Util.withTime(Util.MIN_DATE,dateLimit.getHours(),dateLimit.getMinutes(),0); 		

		// =============================
		// ==== search in schedule =====
		// =============================

		int dateChkHour = dateLimit.getHours();
		int dateChkMin  = dateLimit.getMinutes();
		
		Date dateEnd   = Util.MIN_DATE;
		Date dateStart = Util.MIN_DATE;
		Date lastMinuteOfDay = new Date(Util.MIN_DATE.getTime() + 86400000L - 60000L); // last minute of the day
		
		Date earliest = Util.MIN_DATE;
			
		int hour = dateChkHour;
		int type = parseHourValue(schedule,hour);
		while (type>0) {	
			Value startVal = new Value(dateStart);
			Value endVal   = new Value(dateEnd);
			fillMinuteRange(hour,type,startVal,endVal);
			dateStart = startVal.date;
			dateEnd   = endVal.date; 
			
			// The extra minute lets a slot ending at :59 reach the next hour's :00, so adjacent
			// hours join into one block; this is not done for hour 23 or when the moment's minute
			// is 59.
			if (hour<23 && dateChkMin<59) {   // extend the range by one minute
				dateEnd = Util.addMinutes(dateEnd, 1);
			} 

			// compare times instead of dates
			if (Util.getMinutesOfDay(dateStart) <=Util.getMinutesOfDay(dateMin) && Util.getMinutesOfDay(dateMin)<=Util.getMinutesOfDay(dateEnd)) {
				if (dateEnd.before(lastMinuteOfDay)) 
					earliest = Util.addMinutes(dateEnd, 1);
				else 
					earliest = dateEnd;
				
			} else {
				break;
			}
				
			hour++;
			// The next hour is probed one minute past this slot's extended end. At 10:20 with
			// "(10)(11)" the probes are 10:20 and 11:01, and the loop stops at hour 12.
			dateMin = Util.addMinutes(dateEnd,1);
			type = parseHourValue(schedule,hour);	
			
		}
			
		// Removes the minute added when setting earliest, so the example above returns 12:00.
		if (earliest.after(Util.MIN_DATE) && earliest.before(lastMinuteOfDay)) 
			result = Util.addMinutes(earliest, -1);
		else
			result = earliest;
		
		return result;
	}	
}
