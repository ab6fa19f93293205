/*
 * Keeps responses in three lists by their final state (completed, terminated, disqualified) and
 * counts them, either in total or for the current day. addResponse chooses the list from getState,
 * and a response in any other state is not stored. The two count methods choose a list by a
 * numeric state code and read it without changing it.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;

import java.util.Calendar;
import java.util.Enumeration;

public class ResponseHistory {

    private ResponseList m_completedList = new ResponseList();
    private ResponseList m_terminatedList = new ResponseList();
    private ResponseList m_disqualifiedList = new ResponseList();

    
    /**
     * A response whose state matches none of the three branches is dropped without notice.
     */
    public void addResponse(Response response) {
        if (response.getState() == Response.COMPLETED) {
            m_completedList.addResponse(response);
        } else if (response.getState() == Response.TERMINATED){
            m_terminatedList.addResponse(response);
        } else if (response.getState() == Response.DISQUALIFIED){
            m_disqualifiedList.addResponse(response);
        }
    }


    public ResponseList getCompletedList() {
        return m_completedList;
    }

    public ResponseList getTerminatedList() {
        return m_terminatedList;
    }

    public ResponseList getDisqualifiedList() {
        return m_disqualifiedList;
    }
    
    /**
     * Codes 2, 4 and 3 select completed, terminated and disqualified; any other code returns -1,
     * which callers can tell apart from an empty list's 0.
     */
    public int getResponseCount(int state){
        int responseCount = -1;
        switch (state) {
            case 2: // completed
                responseCount = m_completedList.getNumResponses();
                break;
            case 4: // terminated
                responseCount = m_terminatedList.getNumResponses();
                break;
            case 3: // disqualified
                responseCount = m_disqualifiedList.getNumResponses();
                break;
            default:
                break;
        }
        
        return responseCount;
    }
    
    public int getTodayCount(int state){
        // Setting HOUR to 0 and AM_PM to AM gives local midnight, so a response modified at 08:15
        // today counts while one modified at 23:59 yesterday does not.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0); 
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.AM_PM, 0);
        long todayInMilli = today.getTime().getTime();
        
        ResponseList responseList = null;
        switch (state) {
            case 2: // completed
                responseList = m_completedList;
                break;
            case 4: // terminated
                responseList = m_terminatedList;
                break;
            case 3: // disqualified
                responseList = m_disqualifiedList;
                break;
            default:
                break;
        }
        
        int count = 0;
        if (responseList != null) {
            Enumeration iter = responseList.getResponses();
            while (iter.hasMoreElements()){
                Response response = (Response) iter.nextElement();
                // Only the modified time is compared, so a response changed today counts whenever
                // it was created, and a modified time later than now also counts.
                if (todayInMilli <= response.getModified().getTime()) { // newer than today's date
                    count++;
                }
            }
        }
        
        return count;
    }
}
