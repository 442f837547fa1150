/*
 * A section typed Tlo with a schedule that is read and written only while withoutTimeLimitation is
 * false.
 */
package app.cloud;

public class TimeLimitedSection extends Section {
	public TimeLimit schedule = null;
	/**
	 * Режим без ограничения времени
	 */
	public boolean withoutTimeLimitation = false;
	
	public TimeLimitedSection() {
		schedule = new TimeLimit(this, AppType.Main);
	}
	@Override
	protected void initType() {
		super.initType();
		this.sectionType = SectionType.Tlo;
	}
	@Override
	public void resetDefaults() {
		super.resetDefaults();
		schedule.reset();
	}

	@Override
	public void load(ConfigStore store, boolean deep) {
		super.load(store, deep);
		// The flag is read before the schedule, so a section stored without time limitation skips
		// its stored schedule entirely and keeps the in-memory one.
		this.withoutTimeLimitation = store.getBoolean(name, "withoutTimeLimitation", withoutTimeLimitation);
		if (!this.withoutTimeLimitation) {
			this.schedule.load(store, deep);
		}
	}
	@Override
	public void save(ConfigStore store) {
		super.save(store);
		store.setBoolean(name, "withoutTimeLimitation", withoutTimeLimitation);
		if (!this.withoutTimeLimitation) {
			this.schedule.save(store);
		}
	}
}
