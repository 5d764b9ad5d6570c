package com.brinetec.i_m_going_home_v2.lite;

import android.location.Location;

/**
 * Voice guidance straight to the current point target (the row InsertFromCurrentTargetPoints
 * writes). Everything but the route is Go_home_way_service's: the greeting, the reports on the timer
 * and on a shake, the finish within precision_finishing metres and the notification.
 */
public class Go_home_point_service extends Go_home_way_service {

    public Go_home_point_service() {
        stop_service_class = stop_GPS_go_home_point_service.class;
    }

    /**
     * A point has no route to read: the target row alone gives its name and position.
     */
    @Override
    void get_current_way() {
        get_current_target();
    }

    /**
     * B is the point itself, and the distance to go is the straight line from the current fix.
     */
    @Override
    void find_point_on_way() {
        Location LocationA = new Location("");
        LocationA.setLatitude(start_latitude);
        LocationA.setLongitude(start_longitude);
        Location LocationB = new Location("");
        LocationB.setLatitude(endLatitude);
        LocationB.setLongitude(endLongitude);
        distanceInMeters = LocationA.distanceTo(LocationB);
        bearing_current_way = LocationA.bearingTo(LocationB);

        Location position_LOC = new Location("");
        position_LOC.setLatitude(latitude_current);
        position_LOC.setLongitude(longitude_current);
        distance_distance_to_route = position_LOC.distanceTo(LocationB);
        Total_distance_ALL_route = 0;
    }
}
