package app.cloud;

import java.util.Date;

/**
 * Структура данных, используемая для хранения информации об ограничении
 */
public class UsageLimit extends Section
{
    /**
     * Время последнего использования
     */
    public Date lastUseDate = Util.MIN_DATE;

    /**
     * Это ограничение для любого времени или в этом счетчике ограничений
     * в определенное время?
     */
    public boolean nonStop = false;

    /**
     * Это ограничение используется в определенном диапазоне времени или
     * в этом ограничении не используется диапазон времени
     */
    public boolean timeRange = true;

    /**
     * Количество допустимых использований
     */
    public int count = 60;

    public UsageLimit()
    {
    }

    /**
     * Конструктор.
     *
     * @param section Имя раздела
     */
    public UsageLimit(String section)
    {
        super(section);
    }

    @Override
    protected void initType()
    {
        super.initType();
        this.sectionType = SectionType.Prize;
    }

    /**
     * Позволяет загрузить структуру данных ограничения из хранилища
     *
     * @param store Экземпляр хранилища
     * @param full Нужны все данные или только служебные данные?
     */
    @Override
    public void load(ConfigStore store, boolean full)
    {
        super.load(store, full);
        lastUseDate = store.readDate(name, "LastUsetDT", Util.MIN_DATE);
        nonStop = store.readBoolean(name, "NonStop", false);
        timeRange = store.readBoolean(name, "TimeRange", true);
        count = store.readInt(name, "Count", 60);
    }

    /**
     * Позволяет сохранить структуру данных в хранилище
     *
     * @param store Экземпляр хранилища
     */
    @Override
    public void save(ConfigStore store)
    {
        super.save(store);
        store.writeDate(name, "LastUsetDT", lastUseDate);
        store.writeBoolean(name, "NonStop", nonStop);
        store.writeBoolean(name, "TimeRange", timeRange);
        store.writeInt(name, "Count", count);
    }

    /**
     * Действие для «перезагрузки» условия: сброс значения времени последнего использования
     */
    public void resetLastUse()
    {
        lastUseDate = Util.MIN_DATE;
    }

    /**
     * Проверяет, было ли ограничение использовано
     *
     * @return true, если время последнего использования задано
     */
    public boolean hasBeenUsed()
    {
        return lastUseDate.after(Util.MIN_DATE);
    }


}
