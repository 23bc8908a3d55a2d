/*
 * Carries one status report from the flight controller as 22 plain fields: sensor initialisation
 * flags, warning flags, calibration flags and progress, flight-mode flags, an armed value, a
 * battery value, optical-flow quality and altitude. Each field starts as false or 0 and changes
 * only through its setter, so a report that was never filled in reads as nothing initialised and
 * nothing active. Several fields have a setter but no getter, so they can be seen only through
 * toString, which prints all 22 in declaration order.
 */
package com.hi1080.windmillcamera.model;

/**
 * 飞控回传的状态，由 CRC16.getResponseByte 从11字节数据帧解出
 */
public class ResponseInfo {

    /**
     * Initialisation results of the onboard sensors; all five start false, meaning not ready,
     * until a setter reports otherwise.
     */
    private boolean insInitOk;
    private boolean baroInitOk;
    private boolean magInitOk;
    private boolean opticalInitOk;
    private boolean ultrasonicInitOk;
    /**
     * Warning flags; both have getters and default to false.
     */
    private boolean lowBat;
    private boolean currOver;
    /**
     * Calibration state: insCalib has a getter, while the two magnetometer flags have only setters
     * and show up only in toString.
     */
    private boolean insCalib;
    private boolean magZCalib;
    private boolean magXYCalib;
    /**
     * Stored exactly as given, with no range check or scaling in this class.
     */
    private int calibProgress;
    /**
     * Flight-mode flags; none of these six has a getter, so they surface only in toString.
     */
    private boolean rote360;
    private boolean around;
    private boolean follow;
    private boolean fixedPoint;
    private boolean notHead;
    private boolean autoLand;
    /**
     * Kept as an int rather than a boolean, so callers compare the value itself instead of testing
     * a flag.
     */
    private int armed;
    private boolean takeoff;
    /**
     * Raw battery value as set; no unit conversion happens in this class.
     */
    private int batVal;
    private int opticalQuality;
    private int altitude;

    public boolean isInsInitOk() {
        return insInitOk;
    }

    public void setInsInitOk(boolean insInitOk) {
        this.insInitOk = insInitOk;
    }

    public boolean isBaroInitOk() {
        return baroInitOk;
    }

    public void setBaroInitOk(boolean baroInitOk) {
        this.baroInitOk = baroInitOk;
    }

    public void setMagInitOk(boolean magInitOk) {
        this.magInitOk = magInitOk;
    }

    public boolean isOpticalInitOk() {
        return opticalInitOk;
    }

    public void setOpticalInitOk(boolean opticalInitOk) {
        this.opticalInitOk = opticalInitOk;
    }

    public boolean isUltrasonicInitOk() {
        return ultrasonicInitOk;
    }

    public void setUltrasonicInitOk(boolean ultrasonicInitOk) {
        this.ultrasonicInitOk = ultrasonicInitOk;
    }

    public boolean isLowBat() {
        return lowBat;
    }

    public void setLowBat(boolean lowBat) {
        this.lowBat = lowBat;
    }

    public boolean isCurrOver() {
        return currOver;
    }

    public void setCurrOver(boolean currOver) {
        this.currOver = currOver;
    }

    public boolean isInsCalib() {
        return insCalib;
    }

    public void setInsCalib(boolean insCalib) {
        this.insCalib = insCalib;
    }

    public void setMagZCalib(boolean magZCalib) {
        this.magZCalib = magZCalib;
    }

    public void setMagXYCalib(boolean magXYCalib) {
        this.magXYCalib = magXYCalib;
    }

    public int getCalibProgress() {
        return calibProgress;
    }

    public void setCalibProgress(int calibProgress) {
        this.calibProgress = calibProgress;
    }

    public void setRote360(boolean rote360) {
        this.rote360 = rote360;
    }

    public void setAround(boolean around) {
        this.around = around;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFixedPoint(boolean fixedPoint) {
        this.fixedPoint = fixedPoint;
    }

    public void setNotHead(boolean notHead) {
        this.notHead = notHead;
    }

    public void setAutoLand(boolean autoLand) {
        this.autoLand = autoLand;
    }

    public int getArmed() {
        return armed;
    }

    public void setArmed(int armed) {
        this.armed = armed;
    }

    public void setTakeoff(boolean takeoff) {
        this.takeoff = takeoff;
    }

    public int getBatVal() {
        return batVal;
    }

    public void setBatVal(int batVal) {
        this.batVal = batVal;
    }

    public int getOpticalQuality() {
        return opticalQuality;
    }

    public void setOpticalQuality(int opticalQuality) {
        this.opticalQuality = opticalQuality;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    @Override
    public String toString() {
        // Lists every field, including those without getters, so it is the only way to inspect the
        // setter-only flags.
        return "ResponseInfo{"
                + "insInitOk=" + insInitOk
                + ", baroInitOk=" + baroInitOk
                + ", magInitOk=" + magInitOk
                + ", opticalInitOk=" + opticalInitOk
                + ", ultrasonicInitOk=" + ultrasonicInitOk
                + ", lowBat=" + lowBat
                + ", currOver=" + currOver
                + ", insCalib=" + insCalib
                + ", magZCalib=" + magZCalib
                + ", magXYCalib=" + magXYCalib
                + ", calibProgress=" + calibProgress
                + ", rote360=" + rote360
                + ", around=" + around
                + ", follow=" + follow
                + ", fixedPoint=" + fixedPoint
                + ", notHead=" + notHead
                + ", autoLand=" + autoLand
                + ", armed=" + armed
                + ", takeoff=" + takeoff
                + ", batVal=" + batVal
                + ", opticalQuality=" + opticalQuality
                + ", altitude=" + altitude
                + "}";
    }
}
