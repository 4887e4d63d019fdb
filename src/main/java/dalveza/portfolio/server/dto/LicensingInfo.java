/*
 * Holds licensing data: a maintenance end date, a list of serial numbers, and whether the main
 * license is a subscription. toString puts all three on one line, with the serial numbers as a
 * bracketed, comma-separated list.
 */
package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicensingInfo
{
    public LicensingInfo()
    {
        
    }
    
    /**
     * Goes through the setters. A null Boolean throws NullPointerException when it is unboxed for
     * setMainLicenseSubscription(boolean).
     */
    public LicensingInfo( Date maintenanceEndDate, List<String> serialNumbers, Boolean isMainLicenseSubscription )
    {
        setMaintenanceEndDate( maintenanceEndDate );
        setSerialNumbers( serialNumbers );
        setMainLicenseSubscription( isMainLicenseSubscription );
    }
    
    public List<String> getSerialNumbers() {
        return serialNumbers;
    }

    
    public void setSerialNumbers(List<String> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }

    
    public Date getMaintenanceEndDate() {
        return maintenanceEndDate;
    }

    
    public void setMaintenanceEndDate(Date d) {
        this.maintenanceEndDate = d;
    }
    
    public boolean getMainLicenseSubscription() {
        return isMainLicenseSubscription;
    }

    public void setMainLicenseSubscription(boolean b) {
        this.isMainLicenseSubscription = b;
    }
    
    /**
     * Starts as an empty list, but setSerialNumbers can replace it with null.
     */
    private List<String> serialNumbers = new ArrayList();
    private Date maintenanceEndDate;
    private boolean isMainLicenseSubscription;
    
    public String toString()
    {
        String sns = serialNumbersToString();
        return "Subscription: " + getMainLicenseSubscription() + ", maintenance end date: " +
               this.getMaintenanceEndDate() + ", serial numbers: " + sns;
    }

    /**
     * Puts a separator only between items, so ["A","B"] becomes "[A, B]"; a null or empty list
     * gives "[]".
     */
    private String serialNumbersToString()
    {
        String sns = "[";
        
        List<String> snList = this.getSerialNumbers();
        
        if (snList != null) {
            for (int i = 0; i < snList.size(); ++i) {
                String sn = snList.get(i);
                sns = sns + sn;
                if (i < (snList.size() - 1)) sns = sns + ", ";
            }
        }
        
        sns = sns + "]";
        
        return sns;
    }
}
