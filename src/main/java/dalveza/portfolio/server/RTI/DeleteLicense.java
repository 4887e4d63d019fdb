/*
 * Gives the shared license message the name deletelicense; RTI_Events.deleteLicenseKey serializes
 * it with toJSON and posts it under license/deletelicensekey.
 */
package dalveza.portfolio.server.RTI;

import dalveza.esp.license.License;

public class DeleteLicense extends AbstractServerLicense implements RTIMessageIF
{
    public DeleteLicense(String productname, String licensekey, String licensetype, String licenseduration, String licensedateassigned)
    {
        super(productname, licensekey, licensetype, licenseduration, licensedateassigned);
    }
    public DeleteLicense(License license) {super(license);}

    @Override
    public String messageName() {return "deletelicense";}
}
