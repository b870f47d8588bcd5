/*
 * Wraps one Statistic on a feed.
 */
package com.raltafen.xml.model;

public class StatisticFeed extends Feed {
	private static final long serialVersionUID = 1L;

	private Statistic statistic;

	/**
	 * Creates the Statistic up front, so getStatistic is non-null until setStatistic(null) is
	 * called.
	 */
	public StatisticFeed() {
		statistic = new Statistic();
	}

	public Statistic getStatistic() {
		return statistic;
	}

	public void setStatistic(Statistic statistic) {
		this.statistic = statistic;
	}
}
