/*
 * Gives the shared license message the name checklicense; RTI_Events.checkLicenseKey serializes it
 * with toJSON and posts it under license/checklicensekey.
 */
package dalveza.portfolio.server.RTI;

import dalveza.esp.license.License;

public class CheckLicense extends AbstractServerLicense implements RTIMessageIF
{
    public CheckLicense(String productname, String licensekey, String licensetype, String licenseduration, String licensedateassigned)
    {
        super(productname, licensekey, licensetype, licenseduration, licensedateassigned);
    }
    public CheckLicense(License license) {super(license);}

    @Override
    public String messageName() {return "checklicense";}
}
