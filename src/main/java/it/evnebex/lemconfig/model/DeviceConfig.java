/*
 * Holds a device id and name with a map from integer keys to integer arrays. The constructor
 * replaces the default empty HashMap with the map passed in, and getRelations returns that same
 * map.
 */
package it.evnebex.lemconfig.model;

import java.util.HashMap;
import java.util.Map;

public class DeviceConfig {

    private int id;
    private String name;
    private Map<Integer,Integer[]> relations = new HashMap<Integer,Integer[]>();

    public DeviceConfig(int id,String name,Map<Integer,Integer[]> relations) {
        this.id=id;
        this.name=name;
        this.relations=relations;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public Map<Integer,Integer[]> getRelations() {
        return relations;
    }

}
