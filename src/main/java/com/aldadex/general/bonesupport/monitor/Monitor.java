package com.aldadex.general.bonesupport.monitor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;

/**
 * Timer that walks through the BoneSupport steps one second at a time, using the cumulative
 * durations of BSHelper.stepList as step boundaries.
 */
public class Monitor {
    /**
     * Convenience class to hold a step in the BoneSupport cast taken.
     * The steps tracked by the monitor are also stored in the BSHelper List stepList.
     */
    public enum STEP {
        /**
         * Each id must equal the step's position in BSHelper.stepList, because
         * getCurrentStepSeconds and getNextStateFromStep index that list by id.
         */
        stepMix(0,"Mix",5, -8343441),
        stepMixWait(1,"Wait",5,-8408724),
        stepInject(2,"Inject",5,-9065295),
        stepInjectWait(3,"Wait",5,-12868647),
        stepMold(4,"Mold",5,-13406029),
        stepMoldWait(5,"Wait",5,-13350763),
        stepDone(6,"Drilling",5,-13422453),
        stepUndefined(-1, "Not started", 0, -8343441);

        public int id;                  //Id of the step in the list to check individual steps
        public String title;            //Step title to display at the monitor
        public int durationInSec;       //Duration of the step in seconds
        public int color;               //Color to display in the monitor
        public STEP currentStep;

        STEP(int id, String title,int durationInSec, int color) {
            this.id = id;
            this.durationInSec = durationInSec;
            this.title = title;
            this.color = color;
        }
    }

    /**
     * Callbacks run on whichever thread calls increaseCount or setCounterRunning, while the
     * monitor lock is held.
     */
    public interface Listener{
        public void onCountUpReceived(long currentTime);
        public void onStateChanged(STEP stepNew);
    };

    private String TAG = "Monitor";
    private String DATE_TAG = "bonesupport_timer_start_time";

    private Global appState;

    private long currentTimeSeconds=-1;
    private boolean counterIsRunning;
    private STEP currentStep;

    private ArrayList<Listener> listeners;

    private boolean done = false;

    public Monitor(Global appState) {
        this.appState = appState;
        currentTimeSeconds = -1;
        listeners = new ArrayList<>();
        currentStep = STEP.stepUndefined;
        counterIsRunning = false;
    }

    /**
     * Reset the monitor to the state it'd have if the application just was started
     */
    synchronized public void reset(){
        LogHelper.debug(TAG, "reset()");
        currentTimeSeconds = -1;
        listeners = new ArrayList<>();
        currentStep = STEP.stepUndefined;
        counterIsRunning = false;
        removeStartDate();
    }

    /**
     * Start the monitor but start the counter at 0.
     */
    synchronized public void start(){
        currentTimeSeconds = 0;
    }

    /**
     * Restores a position without notifying listeners, showing a toast or setting done.
     */
    synchronized public void setCurrentTimeSeconds(long currentTimeSeconds) {
        this.currentTimeSeconds = currentTimeSeconds;
        currentStep = getCurrentStepFromSeconds(currentTimeSeconds);
    }

    /**
     * Increase the count for the monitor and send the new time remaining to all registered listners.
     */
    public void increaseCount(){
        synchronized(this){
            currentTimeSeconds++;
            LogHelper.debug(TAG, "countThread, increaseCount, currentTimeSeconds: " + currentTimeSeconds);
            final STEP oldStep = currentStep;
            final STEP newStep = updateCurrentState();
            LogHelper.debug(TAG, "countThread, increaseCount, oldStep: " + oldStep+ ", newStep: " + newStep+ ", currentTimeSeconds: " + currentTimeSeconds);
            // Ids are compared, so listeners and the toast fire only on the tick where a boundary
            // is crossed.
            if(newStep.id != oldStep.id){
                for(Listener l:listeners){
                    l.onStateChanged(currentStep);
                }
                // A Toast needs a thread with a Looper, and the caller may be a background count
                // thread, so it is posted to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appState, "New step: " + newStep.title, Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Listeners get the seconds left in the current step, not the elapsed time.
            long timeleft = getCurrentStepSeconds();
            for(Listener l:listeners) {
                l.onCountUpReceived(timeleft);
            }

            // The final tick is sent to listeners before the reset below drops them, restores
            // stepUndefined and deletes the stored start date.
            if(newStep == STEP.stepDone){
                appState.stopCountThread();
                setCounterRunning(false);
            }
        }
    }

    /**
     * Returns the current countdown of the step.
     * @return seconds left for current step
     */
    synchronized public long getCurrentStepSeconds() {
        LogHelper.debug(TAG, "getCurrentStepSeconds, currentTimeSeconds: " + currentTimeSeconds + ", sumList: " + sumList(BSHelper.stepList, currentStep.id + 1));
        if( currentTimeSeconds < 0){
            return 0;
        } else {
            return - (currentTimeSeconds - sumList(BSHelper.stepList, currentStep.id + 1));
        }
    }

    /**
     * Update the current state given the elapsed seconds.
     * @return the new current step
     */
    synchronized public STEP updateCurrentState() {
        LogHelper.debug(TAG, "updateCurrentState, currentTimeSeconds: " + currentTimeSeconds);
        if(currentTimeSeconds < 0){
            currentStep = STEP.stepUndefined;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 1)){
            currentStep = STEP.stepMix;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 2)){
            currentStep = STEP.stepMixWait;
        } else if(currentTimeSeconds <  sumList(BSHelper.stepList, 3)){
            currentStep = STEP.stepInject;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 4)){
            currentStep = STEP.stepInjectWait;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 5)){
            currentStep = STEP.stepMold;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 6)){
            currentStep = STEP.stepMoldWait;
        } else {
            currentStep = STEP.stepDone;
            // The only place done becomes true.
            done = true;
        }
        return currentStep;
    }

    /**
     * Same thresholds as updateCurrentState, but it neither stores the step nor sets done.
     */
    synchronized private STEP getCurrentStepFromSeconds(long seconds){
        if(seconds < 0){
            return STEP.stepUndefined;
        } else if(seconds < sumList(BSHelper.stepList, 1)){
            return  STEP.stepMix;
        } else if(seconds < sumList(BSHelper.stepList, 2)){
            return  STEP.stepMixWait;
        } else if(seconds <  sumList(BSHelper.stepList, 3)){
            return  STEP.stepInject;
        } else if(seconds < sumList(BSHelper.stepList, 4)){
            return  STEP.stepInjectWait;
        } else if(seconds < sumList(BSHelper.stepList, 5)){
            return  STEP.stepMold;
        } else if(seconds < sumList(BSHelper.stepList, 6)){
            return  STEP.stepMoldWait;
        } else {
            return STEP.stepDone;
        }
    }

    /**
     * Register a listener. Only one can be active.
     * @param listener
     */
    synchronized public void registerListener(Listener listener){
        // Clearing first keeps at most one listener registered.
        listeners.clear();
        listeners.add(listener);
    }

    /**
     * Remove all listeners regardles how many are registered.
     */
    synchronized public void removeListeners(){
        listeners.clear();
    }

    /*
     * Sum up the durationInSec of the list.
     * The limit is the maximum number of elements to use from the list. (limit = 1 will only use the first element).
     */
    synchronized private int sumList(ArrayList<STEP> list, int limit){
        int sum = 0;
        for(int i=0; i< limit; i++){
            sum+=list.get(i).durationInSec;
        }
        return sum;
    }

    synchronized public STEP getNextStateFromStep(STEP current){
        // For stepUndefined (id -1) this yields the first entry in the list; past the last entry
        // it yields stepUndefined.
        if(current.id + 1 < BSHelper.stepList.size()){
            return BSHelper.stepList.get(current.id+1);
        } else {
            return STEP.stepUndefined;
        }
    }

    synchronized public STEP getCurrentState(){
        return currentStep;
    }

    public void setCounterRunning(boolean running) {
        synchronized(this) {
            counterIsRunning = running;
            // Stopping always means a full reset, including removal of the stored start date.
            if(!running){
                reset();
            } else {
                for(Listener l:listeners) {
                    l.onCountUpReceived(0);
                }
            }
        }
    }

    synchronized public boolean counterIsRunning(){
        return counterIsRunning;
    }

    synchronized public boolean isDone() {
        return done;
    }

    synchronized public void setDone(boolean done) {
        this.done = done;
    }

    /*
     * Methods to store the start time of the timer in the shared preferences.
     */

    synchronized public void addStartDate(LocalDateTime startDate){
        // Stored as epoch milliseconds; toDate interprets the local time in the default time zone.
        // commit writes synchronously.
        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong( DATE_TAG, startDate.toDate().getTime() );
        editor.commit();
    }

    synchronized public LocalDateTime getStartDate(){
        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        // With no stored value this returns the epoch instant expressed as local time, not null.
        long startDateLong = sharedPreferences.getLong(DATE_TAG, 0);
        LocalDateTime startDate = new LocalDateTime(startDateLong);
        return startDate;
    }

    synchronized public void removeStartDate(){
        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(DATE_TAG);
        editor.commit();
    }

}
