/*
 * Gives the shared license message the name setlicense; RTI_Events.setLicenseKey serializes it
 * with toJSON and posts it under license/setlicensekey.
 */
package dalveza.portfolio.server.RTI;

import dalveza.esp.license.License;

public class SetLicense extends AbstractServerLicense implements RTIMessageIF
{
    public SetLicense(String productname, String licensekey, String licensetype, String licenseduration, String licensedateassigned)
    {
        super(productname, licensekey, licensetype, licenseduration, licensedateassigned);
    }
    public SetLicense(License license) {super(license);}

    @Override
    public String messageName(){return "setlicense";}
}
