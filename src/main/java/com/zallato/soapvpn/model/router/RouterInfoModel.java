/*
 * Models one router's state, filled either through setters or lazily from a settings map. Each
 * getter returns its field when that is set; otherwise, if settings is present, it reads the
 * settings key of the same name, casts or parses it, and keeps any value found in the field. Hosts
 * and VPNs come as maps whose keys become Host.mac and Vpn.nation_code, and each map is turned
 * once into a list of the inner types. A null or empty settings map marks the instance as local,
 * which changes which VPN getVpns puts first. Creating an instance also stores it in the static
 * Router.router.
 */
package com.zallato.soapvpn.model.router;

import android.util.Log;

import com.zallato.soapvpn.utils.api.Router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterInfoModel extends RouterSoapvpnModel {
    /**
     * Compared with Vpn.status in getVpns to choose the entry listed first when the instance is
     * local.
     */
    public static String VPN_ENABLED = "ENABLED";
    public static String VPN_DISABLED = "DISABLED";

    String ssid;
    String password;
    Boolean vpn_pause;
    Boolean vpn_random;
    String vpn_nation;
    Float firmware_version;
    String timestamp;
    /**
     * Each inner map supplies hostname, vendor, ip_address, online and list for one Host.
     */
    Map<String, Map<String, Object>> hosts;
    Map<String, Map<String, Object>> vpns;
    /**
     * Source for every lazy getter; null or empty makes isLocal return true.
     */
    Map<String, Object> settings;

    /**
     * Built once from hosts and vpns and then reused; nothing here resets them to null.
     */
    List<Host> arrayHosts;
    List<Vpn> arrayVpns;

    public boolean isLocal() {
        return settings==null?true:settings.isEmpty();
    }

    public RouterInfoModel() {
        super();
        // Each new instance replaces whatever Router.router held, so the one shared there is the
        // last instance constructed.
        Router.router = this;
        Log.i("RouterInfoModel", "INIT");
    }

    public void setSsid(String ssid) {
        Log.i("RouterInfoModel", "setSsid="+ssid);
        this.ssid = ssid;
    }

    public String getSsid() {
        // Once read from settings the value stays in ssid, so a later setSettings does not change
        // it, while setSsid does.
        if (ssid==null && settings!=null) {
            ssid = (String)settings.get("ssid");
        }
        return ssid;
    }

    public void setPassword(String password) {
        // The password itself is kept out of the log.
        Log.i("RouterInfoModel", "setPassword");
        this.password = password;
    }

    public String getPassword() {
        if (password==null && settings!=null) {
            password = (String)settings.get("password");
        }
        return password;
    }

    public void setVpnPause(Boolean vpn_pause) {
        Log.i("RouterInfoModel", "setVpnPause="+vpn_pause);
        this.vpn_pause = vpn_pause;
    }

    public Boolean getVpnPause() {
        if (vpn_pause==null && settings!=null) {
            // The cast needs a Boolean; a missing key or absent settings leaves null, which the
            // next step turns into false and caches.
            vpn_pause = (Boolean)settings.get("vpn_pause");
        }
        if (vpn_pause==null) {
            vpn_pause = false;
        }
        return vpn_pause;
    }

    public void setVpnRandom(Boolean vpn_random) {
        Log.i("RouterInfoModel", "setVpnRandom="+vpn_random);
        this.vpn_random = vpn_random;
    }

    public Boolean getVpnRandom() {
        if (vpn_random==null && settings!=null) {
            vpn_random = (Boolean)settings.get("vpn_random");
        }
        if (vpn_random==null) {
            vpn_random = false;
        }
        return vpn_random;
    }

    public void setVpnNation(String vpn_nation) {
        Log.i("RouterInfoModel", "setVpnNation="+vpn_nation);
        this.vpn_nation = vpn_nation;
    }

    public String getVpnNation() {
        if (vpn_nation==null && settings!=null) {
            vpn_nation = (String)settings.get("vpn_nation");
        }
        return vpn_nation;
    }

    public void setFirmwareVersion(Float firmware_version) {
        Log.i("RouterInfoModel", "setFirmwareVersion="+firmware_version);
        this.firmware_version = firmware_version;
    }

    /**
     * Expects the settings entry as a string; if it is missing, the version stays null.
     */
    public Float getFirmwareVersion() {
        if (firmware_version==null && settings!=null && settings.get("firmware_version")!=null) {
            // The value must be a String; for example "1.5" becomes 1.5f, while non-numeric text
            // makes parseFloat throw NumberFormatException.
            firmware_version = Float.parseFloat((String)settings.get("firmware_version"));
        }
        return firmware_version;
    }

    public void setTimestamp(String timestamp) {
        Log.i("RouterInfoModel", "setTimestamp="+timestamp);
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        if (timestamp==null && settings!=null) {
            timestamp = (String)settings.get("timestamp");
        }
        return timestamp;
    }

    public void setHosts(Map<String, Map<String, Object>> hosts) {
        Log.i("RouterInfoModel", "setHosts="+(hosts==null?"":hosts.toString()));
        // A null map is stored as an empty one, as in setVpns, so getHosts can iterate it.
        this.hosts = hosts==null?new HashMap<String, Map<String, Object>>():hosts;
    }

    public List<Host> getHosts() {
        // A missing hosts key gives null here, which setHosts stores as an empty map, so the list
        // comes out empty.
        if (hosts==null && settings!=null) {
            Log.i("RouterInfoModel", "getHosts (from settings)");
            setHosts((Map<String, Map<String, Object>>) settings.get("hosts"));
        }

        // hosts must be set by now, through setHosts or settings, because the loop reads it
        // directly; list order follows the map's key iteration.
        if (arrayHosts==null) {
            List<Host> arrayHosts = new ArrayList<Host>();
            for (String mac : hosts.keySet()) {
                Map<String, Object> hostData = hosts.get(mac);
                // online must be a Boolean and the other values Strings, or these casts throw
                // ClassCastException.
                arrayHosts.add(new Host(
                    mac,
                    (String) hostData.get("hostname"),
                    (String) hostData.get("vendor"),
                    (String) hostData.get("ip_address"),
                    (Boolean) hostData.get("online"),
                    (String) hostData.get("list")
                ));
            }
            this.arrayHosts = arrayHosts;
        }
        Log.i("RouterInfoModel", "getHosts (arrayHosts)="+arrayHosts.toString());
        Log.i("RouterInfoModel", "getHosts (hosts)="+(hosts==null?"null":hosts.toString()));
        return arrayHosts;
    }

    public void setVpns(Map<String, Map<String, Object>> vpns) {
        Log.i("RouterInfoModel", "setVpns="+(vpns==null?"":vpns.toString()));
        this.vpns = vpns==null?new HashMap<String, Map<String, Object>>():vpns;
    }

    public List<Vpn> getVpns() {
        if (vpns==null && settings!=null) {
            Log.i("RouterInfoModel", "getVpns (from settings)");
            setVpns((Map<String, Map<String, Object>>) settings.get("vpns"));
        }

        if (arrayVpns==null) {
            List<Vpn> arrayVpns = new ArrayList<Vpn>();
            for (String nation_code : vpns.keySet()) {
                Map<String, Object> vpnData = vpns.get(nation_code);
                arrayVpns.add(new Vpn(
                    nation_code,
                    (String) vpnData.get("name"),
                    (String) vpnData.get("status"),
                    (Boolean) vpnData.get("available")
                ));
            }

            this.arrayVpns = arrayVpns;
        }

        // The sort runs on every call and works in place on the cached list, so an entry moved to
        // the front by an earlier call first returns to its sorted place.
        Collections.sort(arrayVpns, new Comparator<Vpn>() {
            @Override
            public int compare(Vpn o1, Vpn o2) {
                return o1.nation_code.compareToIgnoreCase(o2.nation_code);
            }
        });

        // Example: codes us, DE and fr with vpn_nation fr sort to DE, fr, us, and then fr moves to
        // the front, giving fr, DE, us. Only the first match in sorted order moves, and the nation
        // match is case-sensitive even though the sort is not.
        Vpn enabledVpn = null;
        for (Vpn vpn : arrayVpns) {
            //prende quello abilitato (se in locale) o quello del vpn_nation, e lo mette in cima
            if ((isLocal() && VPN_ENABLED.equals(vpn.status)) || vpn.nation_code.equals(getVpnNation())) {
                enabledVpn = vpn;
                break;
            }
        }
        // With no match, the sorted order is returned unchanged.
        if (enabledVpn != null) {
            arrayVpns.remove(enabledVpn);
            arrayVpns.add(0, enabledVpn);
        }
        Log.i("RouterInfoModel", "getVpns (arrayVpns)="+arrayVpns.toString());
        Log.i("RouterInfoModel", "getVpns (vpns)="+(vpns==null?"null":vpns.toString()));
        return arrayVpns;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    /**
     * Fields already read from an earlier settings map keep their values; only those still null
     * will read from the new map.
     */
    public void setSettings(Map<String, Object> settings) {
        this.settings = settings;
    }

    @Override
    public String getName() {
        // The name falls back to the SSID once and is then kept, so a later setSsid does not
        // rename the router.
        if (name == null) {
            setName(getSsid());
        }
        return name;
    }

    /**
     * Non-static inner class for one host entry, with values copied from its hosts map entry as
     * they are.
     */
    public class Host {
        public String mac;
        public String hostname;
        public String vendor;
        public String ipAddress;
        public Boolean online;
        public String list;

        public Host(String mac, String hostname, String vendor, String ipAddress, Boolean online, String list) {
            this.mac = mac;
            this.hostname = hostname;
            this.vendor = vendor;
            this.ipAddress = ipAddress;
            this.online = online;
            this.list = list;
        }

        @Override
        public String toString() {
            return "{" +
                "mac=" + mac +
                " hostname=" + hostname +
                " vendor=" + vendor +
                " ip_address=" + ipAddress +
                " online=" + online +
                " list=" + list +
            "}";
        }
    }

    /**
     * One VPN entry built from a vpns key and its value; nation_code must be non-null for the sort
     * in getVpns.
     */
    public class Vpn {
        public String nation_code;
        public String name;
        public String status;
        public Boolean available;

        public Vpn(String nation_code, String name, String status, Boolean available) {
            this.nation_code = nation_code;
            this.name = name;
            this.status = status;
            this.available = available;
        }

        @Override
        public String toString() {
            return "{" +
                "nation_code=" + nation_code +
                " name=" + name +
                " status=" + status +
                " available=" + available +
            "}";
        }
    }

    @Override
    public String toString() {
        // Calls every getter, so printing an instance fills the lazy fields from settings and also
        // builds, sorts and reorders the lists.
        return super.toString()+

                "\nssid="+getSsid()+
                "\npassword="+getPassword()+
                "\nvpn_nation="+getVpnNation()+
                "\nfirmware_version="+getFirmwareVersion()+
                "\ntimestamp="+getTimestamp()+

                "\nhosts="+getHosts()+
                "\nvpns="+getVpns()+

                "\nsettings="+getSettings();
    }
}
