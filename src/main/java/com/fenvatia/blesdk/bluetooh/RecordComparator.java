/*
 * Orders scan results by signal strength, strongest first: RSSI -50 against -70 gives a positive
 * difference and returns -1, so -50 sorts ahead.
 */
package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;

import java.util.Comparator;

/**
 * compare by rssi value
 *
 */
public class RecordComparator implements Comparator{
      
    public int compareRecords(BleScanResult r1,BleScanResult r2){
        int result;
        int intval01=r1.getBleRssi();
        int intval02=r2.getBleRssi();

    
      if((intval01-intval02)>0){
        result=-1;
       }else if((intval01-intval02)==0){
         result=0;
      }else{

          result=1;
       }      
      return result;
    }
   
    @Override
    public int compare(Object arg0, Object arg1) {
           // Both arguments must be BleScanResult, or the cast throws ClassCastException.
           return compareRecords((BleScanResult)arg0, (BleScanResult)arg1);
     }

	}
