package com.brinetec.i_m_going_home_v2.lite;

/**
 * Stops Go_home_point_service and then itself. A tap on the point guidance notification starts it.
 */
public class stop_GPS_go_home_point_service extends stop_GPS_go_home_way_service {

    public stop_GPS_go_home_point_service() {
        guidance_service = Go_home_point_service.class;
    }
}
