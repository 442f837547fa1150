/*
 * Tracks the minute allowance of one section for one kind of application: a daily count,
 * per-weekday maxima, a weekly maximum, a time-of-day range or hourly schedule, and non-stop usage
 * state. All state is persisted in a ConfigStore under the section's name, with keys prefixed
 * according to appType. load first resets to defaults, then reads every key, then, unless loading
 * for settings, calls checkDate, which refills lastCount on a new day, clears the weekly counters
 * on a new week and saves. getAllowedMinutes combines lastCount, the weekly remainder and the
 * range or schedule into the minutes usable from a given moment.
 */
package app.cloud;

import java.util.Date;

public class TimeLimit {
	/*
	 * Type
	 */
	public boolean typeAsDay = true;
	/**
	 * When true, getRemainingMinutes caps the allowance by the weekly remainder; when false it
	 * returns a full week (10080 minutes), which never lowers a day's count.
	 */
	public boolean typeAsWeek = false;
	// range: 1 = time range, 2 = schedule, anything else = no range
	public int rangeType = 0;
	
	/*
	 * Limits
	 */
	public int lastCount = 0;  // remaining today
	/**
	 * On a new day checkDate copies this into lastCount when typeAsDay is set; otherwise it uses
	 * the weekday's entry in maxTimes.
	 */
	public int maxCount  = 0;  // max per day

	/**
	 * Indexed by Util.getDayOfWeek(now); persisted as seven comma-joined numbers under the
	 * "MaxTT.Count" key.
	 */
	public int maxTimes[] = new int[7];  // max. per day for every weekday
	public int weekMax = 0; // max. per week

	public int weekCount = 0;        // counted this week
	public int weekCount2 = 0;       // remaining minutes on the day of weekCount2Time
	public Date weekCount2Time = null;    // day weekCount2 applies to
	
	
	/*
	 * Advanced range / times
	 */
	public String schedules[] = new String[7];  // format: (0)=11(7)=34(13)=35 
	/**
	 * When its day of year equals today's, getAllowedMinutes skips both the time range and the
	 * schedule; load truncates it to midnight.
	 */
	public Date lastDontUseTimeRangeDate;
	/**
	 * Day of the last rollover done by checkDate; comparing it with now detects a new day or week.
	 */
	public Date lastDate;
	public String lastComputer;
	public Date countChangedTime;
	public int weekendCount;     // added to the day's count on weekends and holidays
	public boolean weekendTimeRange;  // on weekends and holidays the range does not apply
	/**
	 * Only the time of day of these two matters, since getAllowedMinutes reads them through
	 * Util.getSecondsOfDay.
	 */
	public Date rangeTimeFrom;
	public Date rangeTimeTo;

	
	public Date lastStartTime;
	public Date lastStopTime;
	public Date lastStopTimeByUser;
	public Date lastPrizeTime;
	// non-stop
	public boolean nonStop;
	public int nonStopMaxCount;
	public int nonStopCount;
	public Date nonStopLastTime;
	public int nonStopBreak;
	int nonStopPostponedCount;
	int nonStopPostponedInBreakRemain;
	public Date nonStopLastDontUseDate;
	/**
	 * Together with nonStopLastDontUseDate, isNonStopActive returns false on that day until this
	 * moment.
	 */
	public Date nonStopLastDontUseTime;
	public boolean weekendNonStop;
	public Date lastDateUsed;

	/**
	 * Cleared together with noWait1MinDate by resetNoWait, which checkDate triggers on every new
	 * day.
	 */
	int noWait1MinCount;
	Date noWait1MinDate;
	
	
	/*
	 * Used
	 */
	public TimeLimitedSection context; 
	/**
	 * Chooses the key prefix in keyPrefix, so each application kind keeps its own set of stored
	 * values within a section.
	 */
	public AppType appType;
	
	
	/**
	 * reset() at the end overwrites most of the values assigned here, for example weekendTimeRange
	 * becomes false and nonStopCount becomes 1; lastDateUsed and nonStopPostponedInBreakRemain are
	 * among the fields that keep the values set here.
	 */
	public TimeLimit(TimeLimitedSection context,AppType appType) {
		lastDate = Util.MIN_DATE;
		lastComputer = "";
		countChangedTime = Util.MIN_DATE;
		lastDontUseTimeRangeDate = Util.MIN_DATE;
		weekendCount = 0;
		weekendTimeRange = true;
		rangeTimeFrom = Util.MIN_DATE;
		rangeTimeTo = Util.MIN_DATE;
		
		lastStartTime= Util.MIN_DATE;
		lastStopTime= Util.MIN_DATE;
		lastStopTimeByUser= Util.MIN_DATE;
		lastPrizeTime= Util.MIN_DATE;
		nonStop = false;
		nonStopMaxCount = 50;
		nonStopCount = 0;
		nonStopLastTime = Util.MIN_DATE;
		nonStopBreak = 10;
		nonStopLastDontUseDate = Util.MIN_DATE;
		nonStopLastDontUseTime = Util.MAX_DATE;
		weekendNonStop = false;
		nonStopPostponedCount = 0;
		nonStopPostponedInBreakRemain = 0;

		noWait1MinCount = 0;
		noWait1MinDate = Util.MIN_DATE;
		lastDateUsed = Util.MIN_DATE;
		this.context = context;
		this.appType = appType;
		this.reset();		
	}
	
	/**
	 * Messanger keys get "Mess." and Browser keys "Inet.", all others no prefix, so the daily
	 * maximum of Browser is stored as "Inet.Max.Count" and that of Program as "Max.Count".
	 */
	private String keyPrefix(){
		switch(appType){
			case Messanger: return "Mess.";
			case Browser: return "Inet.";
			default:
				return "";
		}
	}
	
	/**
	 * The week test runs before lastDate is updated, so both checks compare now with the previous
	 * rollover; when anything changed, lastDate becomes now and the state is saved, so a second
	 * call on the same day does nothing.
	 */
	void checkDate(ConfigStore current,Date now) {
		boolean save = false;
		// new week
		if (!DayUtils.isSameWeek(lastDate,now)) {
			weekCount = 0;
			weekCount2 = 0;
			weekCount2Time = Util.MIN_DATE;
			save = true;
		}
		// A new day is detected by a differing day of year.
		if (Util.getDayOfYear(lastDate)!=Util.getDayOfYear(now)) {
			if (typeAsDay) {
				// Refills the daily allowance from scratch; minutes left over from the previous
				// day are dropped.
				lastCount = maxCount;
			} else { 
				lastCount = maxTimes[Util.getDayOfWeek(now)];
			}
			// Weekend and holiday bonus: with maxCount 60 and weekendCount 30, lastCount becomes
			// 90 on a Saturday.
			if (DayUtils.isHoliday(current,now) || DayUtils.isWeekend(current,now)) {
				lastCount += weekendCount;
			}
			// A new day also restarts the non-stop counter and clears the once-a-day counters
			// through onNewDay.
			startNonStop(now);
			onNewDay(now);
			// weekCount2 describes a single day, so it is cleared on every new day, not only on a
			// new week.
			weekCount2 = 0;
			weekCount2Time = Util.MIN_DATE;
			save = true;
		}
		if (save) {
			lastDate = now;
			this.save(current);
		}
	}
	
	/**
	 * Defaults are 60 minutes a day, 300 a week, 1440 for every weekday, no range, empty schedules
	 * and a range end of 23:59; lastCount starts full so nothing has been used yet.
	 */
	public void reset() {
		typeAsDay  = true;
		typeAsWeek = false;
		rangeType  = 0;
		maxCount   = 60;
		lastCount  = 60;
		lastDate   = Util.MIN_DATE;
		weekCount  = 0;
		weekMax    = 300;
		weekCount2 = 0;
		weekCount2Time = Util.MIN_DATE;
		for (int i=0;i<7;i++) {
			schedules[i] = "";
			maxTimes [i] = 24*60;
		}
		lastDontUseTimeRangeDate =Util.MIN_DATE;
		lastStartTime=Util.MIN_DATE;
		lastStopTime=Util.MIN_DATE;
		lastPrizeTime=Util.MIN_DATE;
		weekendCount = 0;
		weekendTimeRange = false;
		rangeTimeFrom = Util.MIN_DATE;
		rangeTimeTo = Util.withTime(Util.MIN_DATE,23,59,0);
		countChangedTime = Util.MIN_DATE;
		nonStop = false;
		nonStopMaxCount = 50;
		nonStopCount = 1;
		nonStopLastTime = Util.MIN_DATE;
		nonStopBreak = 10;
		nonStopLastDontUseDate = Util.MIN_DATE;
		nonStopLastDontUseTime = Util.MAX_DATE;
		lastStopTimeByUser=Util.MIN_DATE;
		weekendNonStop=false;
		noWait1MinCount = 0;
		noWait1MinDate = Util.MIN_DATE;
		this.nonStopPostponedCount = 0;
		
		this.lastComputer="";
		onLoaded();
	}
	
	/**
	 * Runs at the end of reset and does nothing here; being package-private and not final, a
	 * subclass in the package can override it.
	 */
	void onLoaded(){
		
	}
	
	/**
	 * Called by checkDate once per new day; clears the no-wait counters without saving, since
	 * checkDate saves afterwards.
	 */
	void onNewDay(Date date){
		resetNoWait(date,false);
	}
	
	/**
	 * Starts a fresh non-stop period at now with one minute counted and no postponements.
	 */
	void startNonStop(Date now){
		nonStopCount = 1;
		nonStopLastTime = now;
		resetPostponed();
	}
	
	void resetPostponed(){
		nonStopPostponedCount = 0;
		nonStopPostponedInBreakRemain = 0;
	}
	
	/**
	 * With save set, the state is written to DayUtils.defaultConfig, whichever store it was loaded
	 * from.
	 */
	public void resetNoWait(Date now,boolean save){
		noWait1MinCount = 0;
		noWait1MinDate=Util.MIN_DATE;
		
		if(save)save(DayUtils.defaultConfig);
	}
	
	/**
	 * Needs at least seven values; seven entries of 1440 give
	 * "1440,1440,1440,1440,1440,1440,1440", the format load splits on commas.
	 */
	String joinTimes(int values[]){
		StringBuilder sb = new StringBuilder();
		sb.append(values[0]);
		sb.append(",");
		sb.append(values[1]);
		sb.append(",");
		sb.append(values[2]);
		sb.append(",");
		sb.append(values[3]);
		sb.append(",");
		sb.append(values[4]);
		sb.append(",");
		sb.append(values[5]);
		sb.append(",");
		sb.append(values[6]);
		return sb.toString();
	}
	
	/**
	 * With week typing, weekMax 300 and weekCount 120 give 180, but if weekCount2Time is today the
	 * stored weekCount2 replaces that.
	 */
	public int getRemainingMinutes(Date now) {
		int result = 24*7*60;
		if (typeAsWeek)  {
			result = weekMax - weekCount;
			if (Util.isSameDay(weekCount2Time,now)){
				result = weekCount2;
			}
		}
		return result;
	}

	/**
	 * Minutes allowed from now: lastCount, capped by the weekly remainder, then lowered by the
	 * time range (rangeType 1) or the weekday schedule (rangeType 2). With calcEnd false the
	 * result is what may be used starting at now and is 0 before the range opens; with calcEnd
	 * true it is the length of the window still ahead, counted from the range start when now is
	 * earlier.
	 */
	public int getAllowedMinutes(Date now,boolean calcEnd) {
		int result = lastCount;
		int maxAll = getRemainingMinutes(now);
	
		// cap by the weekly remaining
		if (result>=maxAll) result = maxAll;
		// An exhausted or negative allowance ends here without looking at ranges.
		if (result<=0) return 0;
		
		// the range does not apply on weekends and holidays when weekendTimeRange is set
		boolean weekend = weekendTimeRange && (DayUtils.isHoliday(DayUtils.defaultConfig,now)||DayUtils.isWeekend(DayUtils.defaultConfig,now));
		// The range is skipped on the day it was suspended through lastDontUseTimeRangeDate and,
		// with weekendTimeRange, on weekends and holidays.
		if (Util.getDayOfYear(lastDontUseTimeRangeDate) != Util.getDayOfYear(now) && !weekend) {
			switch (rangeType) {
				case 1: {
					Date timeFrom,timeTo;  
					boolean untilEndOfDay = false;
					
					timeFrom = rangeTimeFrom;
					timeTo   = rangeTimeTo;
					
					// A start later than the end means the range wraps past midnight. For 20:00 to
					// 07:00: at 05:00 the window is 00:00–07:00; at 12:00 the range is closed, so
					// 0 without calcEnd and 20:00–23:59:59 with it; at 21:00 the window is
					// 20:00–23:59:59 and counts as running to the end of the day.
					if (Util.getSecondsOfDay(timeFrom)>Util.getSecondsOfDay(rangeTimeTo)) {
						if (Util.getSecondsOfDay(now)<Util.getSecondsOfDay(rangeTimeTo)) { // early morning
							timeFrom = Util.truncateToDay(rangeTimeTo);  
						} else 
						if (Util.getSecondsOfDay(now)>=Util.getSecondsOfDay(rangeTimeTo) && Util.getSecondsOfDay(now)<Util.getSecondsOfDay(rangeTimeFrom)) { // between the range end and the range start
							if (!calcEnd) return 0;
							timeFrom = rangeTimeFrom;
							timeTo = Util.withTime(Util.truncateToDay(timeFrom),23,59,59);
						} else { // night: the range runs until the end of the day
							timeTo = Util.withTime(Util.truncateToDay(rangeTimeFrom),23,59,59);
							untilEndOfDay = true;
						}
					}

					// get remaining minutes to TimeRangeTo
					int allInMinutes;    
					if (calcEnd) {
						// don't count spent minutes to timeFrom
						Date timeFrom2 = timeFrom;
						if (Util.getSecondsOfDay(now)>=Util.getSecondsOfDay(timeFrom))
							timeFrom2 = now;
						
						// The seconds difference is divided as an int before ceil, so seconds are
						// dropped: from 10:00:00 to 11:30:30 gives 5430/60 = 90 minutes.
						allInMinutes = (int)Math.ceil((Util.getSecondsOfDay(timeTo)-Util.getSecondsOfDay(timeFrom2))/60);
					} else {
						// Before the range opens nothing may be used now.
						if (Util.getSecondsOfDay(now)<Util.getSecondsOfDay(timeFrom)) return 0;
						allInMinutes = (int)Math.ceil((Util.getSecondsOfDay(timeTo)-Util.getSecondsOfDay(now))/60);
						// at the end of the day at least one minute stays
						if (untilEndOfDay && allInMinutes==0) allInMinutes = 1;
					}
					// The range can only lower the allowance, never raise it.
					if (allInMinutes<result) result = allInMinutes;
				}
				break;
				
				case 2: // "Schedule"
				{
					// Picks the schedule string of the current weekday, in the format TimeRanges
					// parses.
					String schedule = schedules[Util.getDayOfWeek(now)];
					Date date = Util.MIN_DATE;
					int hour;
					int minute;
					int minutes;
					if (calcEnd) {
						// computeRangeEnd returns a time counted from Util.MIN_DATE, so its hours
						// and minutes give the total scheduled minutes from now to the end of the
						// day.
						date = TimeRanges.computeRangeEnd(schedule, now);
						minutes = date.getHours()*60 + date.getMinutes();
						if (minutes<result) result = minutes;
						break;
					}
						// The returned time is the last minute of the allowed block containing
						// now; the identity test against Util.MIN_DATE catches the case where now
						// lies in no allowed hour.
						date = TimeRanges.computeRangeStart(schedule, now);
						if (date==Util.MIN_DATE) 
							return 0;
						else {
							hour = date.getHours();
							minute = date.getMinutes();
							// Minutes from now to the block end: block end 12:00 and now 10:20
							// give 720 - 620 = 100.
							minutes = (hour*60+minute) - (now.getHours()*60+now.getMinutes());
							if (hour>=23 && minute>0) { // correction for ranges ending late in the day
								minutes++;
								if (minute==58) minutes++;
							}
							if (minutes<result) result = minutes;
						}
				}
		    break;		
			}
		}
		
		// Negative results from a passed range end are clamped to 0.
		if (result<0) result = 0;
		// When the test holds, the same limits are evaluated for 00:01 on the following day, which
		// is 86400000 + 60000 ms after today's midnight.
		if (!calcEnd && result==0)
			if (Util.truncateToDay(Util.withTime(Util.truncateToDay(now), 0, 2, 0)).after(Util.truncateToDay(now))) 
				return getAllowedMinutes(new Date(Util.truncateToDay(now).getTime() + 86400000L + 60000L), false);
				
		return result;
	}	
	
	/**
	 * True only for the values setUnlimited writes: 1440 a day and for every weekday, 10080 a
	 * week, and every schedule listing all 24 hours; the reset defaults (60 and 300) do not
	 * qualify.
	 */
	public boolean isDefault()  {
		if (maxCount!=24*60)  return false;
		if (lastCount!=24*60) return false;
		if (weekMax!=10080) return false;
		for (int i=0;i<7;i++) {
			if (maxTimes[i]!=24*60) return false;
			if (!schedules[i].equals("(0)(1)(2)(3)(4)(5)(6)(7)(8)(9)(10)(11)(12)(13)(14)(15)(16)(17)(18)(19)(20)(21)(22)(23)")) return false;
		}
		return true;
		
	}
	
	/**
	 * Non-stop is inactive only on the day of nonStopLastDontUseDate and only before
	 * nonStopLastDontUseTime; on any other day it is active.
	 */
	public boolean isNonStopActive (Date now) {
		boolean result = true;
		if (Util.getDayOfYear(nonStopLastDontUseDate)==Util.getDayOfYear(now)) {
			if (now.before(this.nonStopLastDontUseTime))
				result = false;
		}
		return result;
	}

	/**
	 * reset runs first so every key missing from the store falls back to its default, since each
	 * read passes the current field value as the fallback.
	 */
	public void load(ConfigStore current,boolean forSettings) {
		if (this.context==null) return;
		
		reset();

		maxCount   = current.readInt(this.context.name,keyPrefix()+"Max.Count",maxCount);
		String timesText = current.readString(this.context.name,keyPrefix()+"MaxTT.Count",joinTimes(maxTimes));
		// Missing or bad entries become 1440: "60,90" gives 60 and 90 for the first two days, and
		// the failing lookups for the other five are caught and set to 1440.
		String times[] = timesText.split(",");
		for (int i=0;i<7;i++) {
			 try {
				 maxTimes[i] = Integer.parseInt(times[i]);
			 } catch(Exception ex) {
				 maxTimes[i] = 24*60; 
			 }
		}
		
		weekMax    = current.readInt(this.context.name,keyPrefix()+"WeekMax.Count",weekMax);
		weekCount  = current.readInt(this.context.name,keyPrefix()+"Week.Count",weekCount);
		
		weekCount2   = current.readInt(this.context.name,keyPrefix()+"Week.Count2",weekCount2);
		weekCount2Time = current.readDate(this.context.name,keyPrefix()+"Week.Count2.DT",weekCount2Time);
		
		for (int i=0;i<7;i++) {
			// Stored keys are numbered "Schedule1" to "Schedule7" for indexes 0 to 6.
			schedules[i] = current.readString(this.context.name,keyPrefix()+"Schedule"+(i+1),schedules[i]);
		}
		
		
		this.rangeType    = current.readInt(this.context.name,keyPrefix()+"RangeType",rangeType);
	
		this.typeAsDay    = current.readBoolean(this.context.name,keyPrefix()+"TypeAsDay",typeAsDay);
		this.typeAsWeek   = current.readBoolean(this.context.name,keyPrefix()+"TypeAsWeek",typeAsWeek);
		
		// Truncated to midnight because only its day is compared in getAllowedMinutes.
		this.lastDontUseTimeRangeDate = Util.truncateToDay(current.readDate(this.context.name,keyPrefix()+"LastDontUseTimeRange.Date",lastDontUseTimeRangeDate));
		
		this.lastStartTime  = current.readDate(this.context.name,keyPrefix()+"Last.StartDT",lastStartTime);
		this.lastStopTime   = current.readDate(this.context.name,keyPrefix()+"Last.StopDT",lastStopTime);
		this.lastStopTimeByUser = current.readDate(this.context.name,keyPrefix()+"Last.StopDTByUser",lastStopTimeByUser);
		this.lastPrizeTime  = current.readDate(this.context.name,keyPrefix()+"Last.PrizeDT",lastPrizeTime);
	
		this.weekendCount     = current.readInt(this.context.name,keyPrefix()+"Weekend.Count",weekendCount);
		this.weekendTimeRange = current.readBoolean(this.context.name,keyPrefix()+"Weekend.TimeRange",weekendTimeRange);
		this.rangeTimeFrom    = current.readDate(this.context.name,keyPrefix()+"RangeTime.From",rangeTimeFrom);
		this.rangeTimeTo      = current.readDate(this.context.name,keyPrefix()+"RangeTime.To",rangeTimeTo);
		
		this.nonStop          = current.readBoolean(this.context.name, keyPrefix()+"NonStop",nonStop);
		this.nonStopMaxCount  = current.readInt(this.context.name, keyPrefix()+"NonStop.Max.Count",nonStopMaxCount);
		this.nonStopCount     = current.readInt(this.context.name, keyPrefix()+"NonStop.Count",nonStopCount); 
		nonStopLastTime = current.readDate(this.context.name, keyPrefix()+"NonStop.LastDT",nonStopLastTime); 
		if (this.nonStopLastTime==Util.MIN_DATE) 
			this.nonStopCount = 1;             // if we have no time assigned, we have only 1 minute used
		this.nonStopBreak     = current.readInt(this.context.name, keyPrefix()+"NonStop.Break",nonStopBreak); 
		this.nonStopLastDontUseDate = Util.truncateToDay(current.readDate(this.context.name, keyPrefix()+"NonStop.LastDontUseDate",nonStopLastDontUseDate));
		this.nonStopLastDontUseTime = current.readDate(this.context.name, keyPrefix()+"NonStop.LastDontUseDT",nonStopLastDontUseTime);
		this.weekendNonStop   = current.readBoolean(this.context.name, keyPrefix()+"Weekend.NonStop",weekendNonStop);
		
		countChangedTime      = current.readDate(this.context.name,keyPrefix()+"Last.Count.ChangedManuallyDT",countChangedTime);
		// lastCount and lastDate are read after the limits so checkDate, run at the end, can
		// refill the day from the loaded limits.
		lastCount             = current.readInt(this.context.name,keyPrefix()+"Last.Count",lastCount);
		lastDate              = current.readDate(this.context.name,keyPrefix()+"Last.Date",lastDate);
		// Keeps the stored last date before checkDate may move lastDate to today.
		lastDateUsed          = lastDate;
		this.lastComputer     = current.readString(this.context.name,keyPrefix()+"Last.Computer",lastComputer);
		
		this.noWait1MinCount  = current.readInt(this.context.name,keyPrefix()+"NoWait1Min.Count",noWait1MinCount);
		this.noWait1MinDate = current.readDate(this.context.name,keyPrefix()+"NoWait1Min.Date",noWait1MinDate);
		
		this.nonStopPostponedCount = current.readInt(this.context.name,keyPrefix()+"NonStop.PostponedCount",nonStopPostponedCount);
		this.nonStopPostponedInBreakRemain = current.readInt(this.context.name,keyPrefix()+"NonStop.PostponedInBreakRemain",nonStopPostponedInBreakRemain);
		
		// for the settings dialog the date check is skipped
		if (!forSettings) checkDate(current, new Date());
	}
	
	/**
	 * Writes the same keys load reads, plus "Last.Date.Long" holding lastDate as epoch
	 * milliseconds, which load does not read back.
	 */
	public void save(ConfigStore current) {
		if (this.context == null) return;
		
		current.writeInt(this.context.name,keyPrefix()+"Max.Count",maxCount);
		current.writeString(this.context.name,keyPrefix()+"MaxTT.Count",joinTimes(maxTimes));
		
		current.writeInt(this.context.name,keyPrefix()+"WeekMax.Count",weekMax);
		current.writeInt(this.context.name,keyPrefix()+"Week.Count",weekCount);
		
		current.writeInt(this.context.name,keyPrefix()+"Week.Count2",weekCount2);
		current.writeDate(this.context.name,keyPrefix()+"Week.Count2.DT",weekCount2Time);
		
		for (int i=0;i<7;i++) {
			current.writeString(this.context.name,keyPrefix()+"Schedule"+(i+1),schedules[i]);
		}
		current.writeInt(this.context.name,keyPrefix()+"RangeType",this.rangeType);
		
		current.writeBoolean(this.context.name,keyPrefix()+"TypeAsDay",this.typeAsDay);
		current.writeBoolean(this.context.name,keyPrefix()+"TypeAsWeek",this.typeAsWeek);
		
		current.writeDate(this.context.name,keyPrefix()+"Last.Date",lastDate);
		current.writeLong(this.context.name,keyPrefix()+"Last.Date.Long",lastDate.getTime());
		
  	current.writeDate(this.context.name,keyPrefix()+"LastDontUseTimeRange.Date",lastDontUseTimeRangeDate);
   	
   	current.writeDate(this.context.name,keyPrefix()+"Last.StartDT",lastStartTime);
   	current.writeDate(this.context.name,keyPrefix()+"Last.StopDT",lastStopTime);
   	current.writeDate(this.context.name,keyPrefix()+"Last.StopDTByUser",lastStopTimeByUser);
   	current.writeDate(this.context.name,keyPrefix()+"Last.PrizeDT",lastPrizeTime);
	
   	current.writeInt(this.context.name,keyPrefix()+"Weekend.Count",weekendCount);
   	current.writeBoolean(this.context.name,keyPrefix()+"Weekend.TimeRange",weekendTimeRange);
	current.writeDate(this.context.name,keyPrefix()+"RangeTime.From",rangeTimeFrom);
	current.writeDate(this.context.name,keyPrefix()+"RangeTime.To",rangeTimeTo);
	
	current.writeBoolean(this.context.name, keyPrefix()+"NonStop",nonStop);
	current.writeInt(this.context.name, keyPrefix()+"NonStop.Max.Count",nonStopMaxCount);
   	current.writeInt(this.context.name, keyPrefix()+"NonStop.Count",nonStopCount);
   	current.writeDate(this.context.name, keyPrefix()+"NonStop.LastDT",nonStopLastTime);
	current.writeInt(this.context.name, keyPrefix()+"NonStop.Break",nonStopBreak);
	current.writeDate(this.context.name, keyPrefix()+"NonStop.LastDontUseDate",this.nonStopLastDontUseDate);
	current.writeDate(this.context.name, keyPrefix()+"NonStop.LastDontUseDT",this.nonStopLastDontUseTime);
	current.writeBoolean(this.context.name, keyPrefix()+"Weekend.NonStop",weekendNonStop);

	current.writeInt(this.context.name,keyPrefix()+"Last.Count",this.lastCount);
	current.writeDate(this.context.name,keyPrefix()+"Last.Count.ChangedManuallyDT",this.countChangedTime);
	
	current.writeString(this.context.name,keyPrefix()+"Last.Computer",this.lastComputer);
	current.writeInt(this.context.name,keyPrefix()+"NoWait1Min.Count",this.noWait1MinCount);
	current.writeDate(this.context.name,keyPrefix()+"NoWait1Min.Date",this.noWait1MinDate);
	current.writeInt(this.context.name,keyPrefix()+"NonStop.PostponedCount",this.nonStopPostponedCount);
	current.writeInt(this.context.name,keyPrefix()+"NonStop.PostponedInBreakRemain",this.nonStopPostponedInBreakRemain);
	}
	
	/*
	 * ------------------------------------------------------------------------------------------
	 */
	
	public void setUnlimited() {
		// These are the exact values isDefault tests for; lastCount is refilled to the new daily
		// maximum.
		this.maxCount   = 24*60;
		this.lastCount  = this.maxCount;
		this.weekMax    = 10080;
		for (int i=0;i<7;i++) {
			this.maxTimes [i] = 24*60;
			this.schedules[i] = "(0)(1)(2)(3)(4)(5)(6)(7)(8)(9)(10)(11)(12)(13)(14)(15)(16)(17)(18)(19)(20)(21)(22)(23)";
		}
	}
	
	/**
	 * The weekly maximum is seven days' worth: 90 minutes gives weekMax 630, and every weekday and
	 * today's remaining count become 90.
	 */
	public void setAllLimits(int minutes) {
		this.maxCount   = minutes;
		this.lastCount  = this.maxCount;
		this.weekMax    = minutes * 7;
		for (int i=0;i<7;i++) {
			this.maxTimes [i] = minutes;
		}
	}

	/**
	 * Zero for the day, every weekday and the week, so getAllowedMinutes then returns 0.
	 */
	public void clearLimits() {
		setAllLimits(0);
	}

	/**
	 * With neither typing set, getRemainingMinutes no longer caps by the week and checkDate
	 * refills from maxTimes; rangeType 2 makes the weekday schedule apply.
	 */
	public void disableTypes() {
		this.typeAsDay = false;
		this.typeAsWeek = false;
		this.rangeType = 2;
	}
}
