/*
 * Holds one passenger's request on an offered ride together with that passenger's profile and ride
 * counts, as a bean filled through setters after an empty constructor. All values, counts and
 * distances included, are plain Strings with no parsing or checks, so any field never set reads
 * back as null. Equality is Object identity, so duplicates by value stay separate.
 */
package com.jalsaro.ride.adapters;

import java.io.Serializable;

/**
 * A passenger's request on one of the rides the user offered.
 */
public class RideRequestsListObject implements Serializable
{
	/**
	 * Fixed at 1 so a serialized request can be read back after fields change; fields added since
	 * then come back null.
	 */
	private static final long serialVersionUID = 1L;

	private String ticket;
	private String btmpid;
	private String date;
	private String time;
	private String status;	// "Pending", "Running", "Completed", "...cancelled..."
	private String from;
	private String to;
	private String tSeats;	// seats asked
	private String srcLatLongs;
	private String destLatLongs;
	private String eta;
	private String phone;
	private String occupation;
	private String idcard;
	private String age;
	private String name;
	private String gender;
	private String ridesOfferedCnt;	// "offered"
	private String ridesRequestCnt;	// "requested"
	private String rating;
	/**
	 * Both distances are text with no unit attached, so ordering requests by nearness needs
	 * parsing by the caller.
	 */
	private String pickupToPickupDist;
	private String dropToDropDist;

	public RideRequestsListObject()
	{
	}

	public String getAge()
	{
		return age;
	}

	public String getBtmpid()
	{
		return btmpid;
	}

	public String getDate()
	{
		return date;
	}

	public String getDropToDropDist()
	{
		return dropToDropDist;
	}

	public String getEta()
	{
		return eta;
	}

	public String getFrom()
	{
		return from;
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

	public String getPhone()
	{
		return phone;
	}

	public String getPickupToPickupDist()
	{
		return pickupToPickupDist;
	}

	public String getRating()
	{
		return rating;
	}

	public String getRidesOfferedCnt()
	{
		return ridesOfferedCnt;
	}

	public String getRidesRequestCnt()
	{
		return ridesRequestCnt;
	}

	public String getStatus()
	{
		return status;
	}

	public String getTicket()
	{
		return ticket;
	}

	public String getTime()
	{
		return time;
	}

	public String getTo()
	{
		return to;
	}

	/**
	 * Returns the seats asked exactly as set; null when settSeats was never called, so parse it
	 * before any arithmetic.
	 */
	public String gettSeats()
	{
		return tSeats;
	}

	public void setAge(String age)
	{
		this.age = age;
	}

	public void setBtmpid(String btmpid)
	{
		this.btmpid = btmpid;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setDestLatLongs(String destLatLongs)
	{
		this.destLatLongs = destLatLongs;
	}

	public void setDropToDropDist(String dropToDropDist)
	{
		this.dropToDropDist = dropToDropDist;
	}

	public void setEta(String eta)
	{
		this.eta = eta;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public void setIdcard(String idcard)
	{
		this.idcard = idcard;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOccupation(String occupation)
	{
		this.occupation = occupation;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setPickupToPickupDist(String pickupToPickupDist)
	{
		this.pickupToPickupDist = pickupToPickupDist;
	}

	/**
	 * Rating is kept as text, so no scale or range is enforced here.
	 */
	public void setRating(String rating)
	{
		this.rating = rating;
	}

	/**
	 * The counts are strings, so a non-numeric value is stored as is and adding or comparing them
	 * needs parsing by the caller.
	 */
	public void setRidesOfferedCnt(String ridesOfferedCnt)
	{
		this.ridesOfferedCnt = ridesOfferedCnt;
	}

	public void setRidesRequestCnt(String ridesRequestCnt)
	{
		this.ridesRequestCnt = ridesRequestCnt;
	}

	public void setSrcLatLongs(String srcLatLongs)
	{
		this.srcLatLongs = srcLatLongs;
	}

	/**
	 * Any text is accepted; the status forms noted on the field are not checked against, and case
	 * is kept as given.
	 */
	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setTicket(String ticket)
	{
		this.ticket = ticket;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public void settSeats(String tSeats)
	{
		this.tSeats = tSeats;
	}
}
