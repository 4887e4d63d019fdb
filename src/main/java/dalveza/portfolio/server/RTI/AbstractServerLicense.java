/*
 * Holds the five string fields of a license message and renders them as one flat JSON object. The
 * fields come either directly from the five-argument constructor or from a License, where the days
 * remaining decide both the type and the duration. toJSON wraps the listToJSON output of
 * classMembers in braces, and toString puts the subclass's messageName in front of it. Subclasses
 * supply only the message name.
 */
package dalveza.portfolio.server.RTI;

import dalveza.esp.license.License;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractServerLicense implements RTIMessageIF
{
    private String productname;        // represents License.getFeature
    private String licensekey;         // represents License.getSerialNumber
    private String licensetype;        // permanent, evaluation, expired
    private String licenseduration;    // N days, "forever" or "0"
    private String licensedateassigned;// MM/DD/YYYY
    public String getProductname() { return productname;}
    public String getLicensekey() {return licensekey;}
    public String getLicensetype() {return licensetype;}
    public String getLicenseduration() { return licenseduration;}
    public String getLicensedateassigned() { return licensedateassigned;}

    public AbstractServerLicense(String productname,
                                 String licensekey,
                                 String licensetype,
                                 String licenseduration,
                                 String licensedateassigned)
    {
        this.productname = productname;
        this.licensekey = licensekey;
        this.licensetype = licensetype;
        this.licenseduration = licenseduration;
        this.licensedateassigned = licensedateassigned;
    }

    /**
     * With a null license all five fields stay null, and listToJSON then writes each value as the
     * quoted text null.
     */
    public AbstractServerLicense(License license)
    {
        if (license != null) {
            this.productname = license.getFeature();
            this.licensekey = license.getSerialNumber();
            // The pattern gives a two-digit month and day followed by a four-digit year,
            // slash-separated.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            this.licensedateassigned =df.format(license.getDateAdded());
            int days = license.getDaysRemaining();
            this.licensetype = deduceLicenseType(days);
            this.licenseduration = calculateLicenseDuration(days);
        }
    }


    /**
     * Uses the same thresholds as deduceLicenseType, so the two values agree. For example, 30
     * gives "30" alongside "evaluation", 61 gives "forever" alongside "permanent", and 0 or a
     * negative count gives "0" alongside "expired".
     */
    public String calculateLicenseDuration(int days)
    {
        if (days > 0 && days <= 60)
            return Integer.toString(days);
        else if (days > 60)
            return "forever";
        else
            return "0";
    }
    public  String deduceLicenseType(int daysRemaining) {
        if (daysRemaining > 0 && daysRemaining <= 60)
            return "evaluation";
        if (daysRemaining > 60)
            return "permanent";
        return "expired";
    }

    @Override
    public String toJSON()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(listToJSON(classMembers()));
        sb.append("}");
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return messageName() + " " + toJSON();
    }

    /**
     * Writes each entry as "key":"value", with a comma before every entry but the first. An empty
     * list gives an empty string, so toJSON would return {}. Every value is emitted as a quoted
     * string.
     */
    private String listToJSON(List<Map.Entry<String,String>> members)
    {
        boolean firstMember = true;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,String> member: members) {
            sb.append(firstMember ? "" : ",")
                    .append("\"")
                    .append(member.getKey())
                    .append("\"")
                    .append(":")
                    .append("\"")
                    .append(member.getValue())
                    .append("\"");
            firstMember = false;
        }
        return sb.toString();
    }

    @Override
    abstract public String messageName();

    /**
     * The order in which entries are added here fixes the key order in the JSON output.
     */
    List<Map.Entry<String,String>> classMembers()
    {
        List<Map.Entry<String,String>> members = new ArrayList<>();
        members.add(new AbstractMap.SimpleEntry("productname", getProductname()));
        members.add(new AbstractMap.SimpleEntry("licensekey", getLicensekey()));
        members.add(new AbstractMap.SimpleEntry("licensetype", getLicensetype()));
        members.add(new AbstractMap.SimpleEntry("licenseduration", getLicenseduration()));
        members.add(new AbstractMap.SimpleEntry("licensedateassigned", getLicensedateassigned()));
        return members;
    }
}
