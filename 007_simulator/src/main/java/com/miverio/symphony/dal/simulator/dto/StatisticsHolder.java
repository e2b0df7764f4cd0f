/*
 * Pairs a value of any type with a timestamp so a poll result can be stored and returned later;
 * the controller uses it both for plain device statistics and for lists of aggregated devices.
 */
package com.miverio.symphony.dal.simulator.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class StatisticsHolder<T> {

    private Long timestamp;

    private T statistics;

    public StatisticsHolder(Long timestamp, T statistics) {
        this.timestamp = timestamp;
        this.statistics = statistics;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public T getStatistics() {
        return statistics;
    }

    public void setStatistics(T statistics) {
        this.statistics = statistics;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
