package com.jalsaro.ride.adapters;

import java.io.Serializable;

/**
 * One ride found around the user (an offered ride or a ride request), as the server lists it.
 * Equality is identity: two rides with the same values stay two entries.
 */
public class AvailableRides implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String ticket;
	private String src_latlongs;	// "lat,lng" of the pickup
	private String source;	// pickup place
	private String destination;	// drop place
	private String time;
	private String vacantSeats;
	private String vehType;	// "4 Wheeler", "2 Wheeler", "Taxi", "Auto"
	private String distance;	// pickup distance
	private String reqType;	// "Post" for an offered ride, else a request
	private String gender;
	private String tripType;
	private String dropDist;
	private String destLatLongs;	// "lat,lng" of the drop
	private String name;
	private String occupation;
	private String mobile;
	private String dateStr;
	private String rate;

	public AvailableRides(String ticket, String src_latlongs, String source, String destination, String time, String vacantSeats, String vehType, String distance, String reqType,
			String gender, String tripType, String dropDist, String destLatLongs, String name, String occupation, String mobile,
			String dateStr, String rate)
	{
		this.ticket = ticket;
		this.src_latlongs = src_latlongs;
		this.source = source;
		this.destination = destination;
		this.time = time;
		this.vacantSeats = vacantSeats;
		this.vehType = vehType;
		this.distance = distance;
		this.reqType = reqType;
		this.gender = gender;
		this.tripType = tripType;
		this.dropDist = dropDist;
		this.destLatLongs = destLatLongs;
		this.name = name;
		this.occupation = occupation;
		this.mobile = mobile;
		this.dateStr = dateStr;
		this.rate = rate;
	}

	public String getTicket()
	{
		return ticket;
	}

	public String getSrc_latlongs()
	{
		return src_latlongs;
	}

	public String getSource()
	{
		return source;
	}

	public String getDestination()
	{
		return destination;
	}

	public String getTime()
	{
		return time;
	}

	public String getVacantSeats()
	{
		return vacantSeats;
	}

	public String getVehType()
	{
		return vehType;
	}

	public String getDistance()
	{
		return distance;
	}

	public String getReqType()
	{
		return reqType;
	}

	public String getGender()
	{
		return gender;
	}

	public String getName()
	{
		return name;
	}

	public String getOccupation()
	{
		return occupation;
	}

	public String getMobile()
	{
		return mobile;
	}

	public String getDateStr()
	{
		return dateStr;
	}

	public String getRate()
	{
		return rate;
	}
}
