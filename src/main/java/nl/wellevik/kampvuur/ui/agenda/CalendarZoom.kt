/*
 * Defines three calendar zoom levels, from month through week to day.
 */
package nl.wellevik.kampvuur.ui.agenda

/**
 * Ordinals follow declaration order: MAAND 0, WEEK 1, DAG 2.
 */
enum class CalendarZoom { MAAND, WEEK, DAG }
