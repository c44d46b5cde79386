package tv.tz.catalog.statistics;

public interface StatValueAggregator {

    boolean isStatReady();

    /**
     * Value for the current period; AbstractStatCounter clears its count on each call.
     */
    Long aggregate();

    //TODO убрать в более специфичный вариант
    StatParam getServerStatParam();

    //TODO убрать в более специфичный вариант
    Long getEntityId();
}
