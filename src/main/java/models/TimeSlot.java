/*
 * Holds one delivery slot as a plain bean. Setters store values and getters return them unchanged,
 * and each field is null until set.
 */
package models;

/** A delivery time slot. Values are kept as the text the server sends. */
public class TimeSlot {
    private String slotId;
    /**
     * date, day and time are separate texts, and nothing here checks that the day matches the
     * date, so callers must set all three from the same slot.
     */
    private String date;
    private String day;
    private String time;
    private String available;

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAvailable(String available) {
        this.available = available;
    }
}
