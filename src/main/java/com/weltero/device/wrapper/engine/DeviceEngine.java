/*
 * Abstract base for device engines that run as a Runnable. Subclasses supply start, stop, mode and
 * serial handling, while the base keeps a quit flag that ends the run loop and a step number that
 * processors advance as a measurement progresses.
 */
package com.weltero.device.wrapper.engine;

public abstract class DeviceEngine implements Runnable {
    /**
     * Set only by setQuit and never cleared, so an engine cannot be restarted once stopped.
     */
    private boolean quit = false;
    /**
     * Action step of DeviceEngine
     */
    private int step;

    public abstract void start();
    public abstract void stop();
    public abstract void setMode(int mode);

    public abstract void setDeviceSN(String deviceSN);

    public void setQuit(){
        quit = true;
    }

    public boolean isQuit(){
        return quit;
    }

    public void setStep(int step){
        this.step = step;
    }

    public int getStep(){
        return step;
    }

}
