/*
 * A static helper that rotates a 7-flag weekday string by journey day.
 */
package com.alvetix.train;

/**
 * Run-day flags of the timetable: 7 chars '0'/'1', Monday first.
 */
public class RunDays {

    /**
     * Turns the flags at the origin, in place, into the flags at a station reached on journey day
     * "day" (1 is the day the train leaves its origin): each later day moves a flag one weekday on.
     */
    public static void shiftToDay(char[] days, int day) {
        // The copy is needed because the writes land on indices still to be read. For example, day
        // 2 turns "1000000" into "0100000", and day 8 rotates all the way back.
        char[] origin = days.clone();
        for (int i = 0; i < 7; i++) {
            days[Math.floorMod(i + day - 1, 7)] = origin[i];
        }
    }
}
