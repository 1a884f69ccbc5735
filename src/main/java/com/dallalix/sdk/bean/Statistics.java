/*
 * Holds a snapshot of send and receive counters: byte totals, current bitrates and loss rates,
 * each fixed at construction and read through getters.
 */
package com.dallalix.sdk.bean;

public class Statistics {
    /**
     * As int, each total tops out at 2,147,483,647 bytes, about 2 GiB; a larger count cannot be
     * held in these fields.
     */
    int bytesSent;         // bytes send total
    int bytesReceived;     // bytes recv total
    double bitrateSend;     //bitrate send current.kbps
    double bitrateRecv;    //bitrate recv current.kbps
    /**
     * Same double type as the bitrates; this class sets no unit or range for the loss rates.
     */
    double lossRateSend;
    double lossRateRecv;



    public Statistics(int bytesSent, int bytesReceived, double bitrateSend, double bitrateRecv, double lossRateSend, double lossRateRecv) {
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.bitrateSend = bitrateSend;
        this.bitrateRecv = bitrateRecv;
        this.lossRateSend = lossRateSend;
        this.lossRateRecv = lossRateRecv;
    }

    public int getBytesSent() {
        return bytesSent;
    }

    public int getBytesReceived() {
        return bytesReceived;
    }

    public double getBitrateSend() {
        return bitrateSend;
    }

    public double getBitrateRecv() {
        return bitrateRecv;
    }

    public double getLossRateSend() {
        return lossRateSend;
    }

    public double getLossRateRecv() {
        return lossRateRecv;
    }

    @Override
    public String toString() {
        return "Statistics{" +
                "bytesSent=" + bytesSent +
                ", bytesReceived=" + bytesReceived +
                ", bitrateSend=" + bitrateSend +
                ", bitrateRecv=" + bitrateRecv +
                ", lossRateSend=" + lossRateSend +
                ", lossRateRecv=" + lossRateRecv +
                '}';
    }
}
