/*
 * Wraps one CPUTimer: the lifecycle calls are forwarded to it, and elapsed time is read back in
 * seconds or milliseconds, or as text.
 */
package evro.evrpnlc.utilities.benders.tracking;

public class CPU
{
    private CPUTimer mTimer;

    public CPU()
    {
        mTimer = new CPUTimer();
    }

    public Number getValue()
    {
        return mTimer.readTimeS();// in s
    }
    
    public Number getTimeMS()
    {
        return mTimer.readTimeMS();// in ms
    }    
    
    public void reset()
    {
        mTimer.reset();
    }

    public void start()
    {
        mTimer.start();
    }

    public void pause()
    {
        mTimer.pause();
    }

    public void resume()
    {
        mTimer.resume();
    }

    public void stop()
    {
        mTimer.stop();
    }

    public String toString()
    {
        String str = "";
        str += ("\tCPU\t" + this.mTimer.getTimeString());
        return str;
    }
    
    public int getTimeS()
    {
        // Rounds up to whole seconds, so 2.1 s gives 3.
        return (int) Math.ceil(mTimer.readTimeS());
    }
}
