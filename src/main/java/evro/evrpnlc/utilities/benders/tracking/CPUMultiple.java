/*
 * Keeps a fixed array of independent CPUTimer objects addressed by index, so callers can start,
 * pause, resume and stop each one alone or all together, then read times singly, as an array or as
 * text. Reset clears the existing timers without replacing them.
 */
package evro.evrpnlc.utilities.benders.tracking;

public class CPUMultiple
{

    /**
     * Length is fixed at construction; any idx passed to the tracking methods must be 0 to
     * length-1, or array indexing throws.
     */
    private CPUTimer[] timerArray;

    public CPUMultiple(int nb)
    {
        timerArray = new CPUTimer[nb];
        for (int i = 0; i < timerArray.length; i++)
            timerArray[i] = new CPUTimer();
    }
    
    public CPUMultiple()
    {
        // The default gives 14 timers, indices 0 to 13.
        timerArray = new CPUTimer[14];
        for (int i = 0; i < timerArray.length; i++)
            timerArray[i] = new CPUTimer();
    }

    public Number getValue()
    {
        // Always throws because this holder has no single value; use getTime or getArrayTime.
        throw new RuntimeException("Can't called this function for this metric");
    }

    public void reset()
    {
        for (int i = 0; i < timerArray.length; i++)
            timerArray[i].reset();
    }

    public void startTracking(int idx)
    {
        timerArray[idx].start();
    }

    public void pauseTracking(int idx)
    {
        timerArray[idx].pause();
    }

    public void resumeTracking(int idx)
    {
        timerArray[idx].resume();
    }

    public void stopTracking(int idx)
    {
        timerArray[idx].stop();
    }

    public double getTime(int idx)
    {
        return timerArray[idx].readTimeMS();
    }

    public String toString()
    {
        String str = "";
        for (int idx = 0; idx < timerArray.length; idx++)
            str += "CPU " + idx + " = \t" + timerArray[idx].readTimeMS() + "\n";
        return str;
    }
    
    public double[] getArrayTime(){
        // Element idx of the result holds the reading of timer idx.
        double [] array = new double [timerArray.length];
        for (int idx = 0; idx < timerArray.length; idx++)
            array[idx] = timerArray[idx].readTimeMS();
        return array;
    }

    public void startAll()
    {
        for (int idx = 0; idx < timerArray.length; idx++)
            this.startTracking(idx);
    }

    public void pauseAll()
    {

        for (int idx = 0; idx < timerArray.length; idx++)
            this.pauseTracking(idx);
    }

    public void stopAll()
    {
        for (int idx = 0; idx < timerArray.length; idx++)
            this.stopTracking(idx);
    }
}
