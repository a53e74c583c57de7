/*
 * Holds one matched offered ride as a mutable bean: the empty constructor leaves every field null,
 * callers fill it through setters, and each getter hands back exactly what was last set. Every
 * value is kept as an unparsed String, so numeric-looking fields such as fare, rating, age or the
 * distances carry no range or format checks here, and any conversion is left to whoever reads
 * them. It keeps Object's equals and hashCode, so two instances holding the same values remain two
 * different entries.
 */
package com.jalsaro.ride.adapters;

import java.io.Serializable;

/**
 * An offered ride (and its rider) matched to one of the user's ride requests.
 */
public class PostMatchlistObject implements Serializable
{
	/**
	 * Fixed at 1 so objects written by Java serialization can still be read after fields are added
	 * or removed; with an unchanged id, added fields read back as null and removed ones are
	 * skipped.
	 */
	private static final long serialVersionUID = 1L;

	private String time;
	private String occupation;
	private String vacant;
	private String ticket;
	private String rider_src_latlongs;
	private String restricts;	// bit set
	private String name;
	private String prefpicks;
	private String wait;
	private String phone;	// "ph"
	private String date;
	private String facilities;	// bit set
	private String rider_dest_latlongs;	// "lat,lng"
	private String rating;
	private String gender;
	/**
	 * Both distances are kept as text with no unit attached, so comparing or sorting matches by
	 * distance needs parsing by the caller.
	 */
	private String pickupToPickupDist;
	private String dropToDropDist;
	/**
	 * Stored as given, not as a number, so an empty, null or non-numeric fare passes through
	 * unchanged.
	 */
	private String fare;
	private String vname;
	private String vno;
	private String vtype;
	private String from;
	private String to;
	private String offered;	// rides offered
	private String requested;	// rides requested
	private String age;

	/**
	 * Nothing is defaulted, so a field whose setter is never called stays null and its getter
	 * returns null.
	 */
	public PostMatchlistObject()
	{
	}

	public String getAge()
	{
		return age;
	}

	public String getDate()
	{
		return date;
	}

	public String getFacilities()
	{
		return facilities;
	}

	public String getFare()
	{
		return fare;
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

	public String getOffered()
	{
		return offered;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getPickupToPickupDist()
	{
		return pickupToPickupDist;
	}

	public String getPrefpicks()
	{
		return prefpicks;
	}

	public String getRating()
	{
		return rating;
	}

	public String getRequested()
	{
		return requested;
	}

	public String getRestricts()
	{
		return restricts;
	}

	public String getRider_dest_latlongs()
	{
		return rider_dest_latlongs;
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

	public String getVacant()
	{
		return vacant;
	}

	public String getVname()
	{
		return vname;
	}

	public String getVno()
	{
		return vno;
	}

	public String getVtype()
	{
		return vtype;
	}

	public String getWait()
	{
		return wait;
	}

	/**
	 * Like every setter in this class, this overwrites the earlier value without any check, so
	 * null or empty text is accepted.
	 */
	public void setAge(String age)
	{
		this.age = age;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setDropToDropDist(String dropToDropDist)
	{
		this.dropToDropDist = dropToDropDist;
	}

	public void setFacilities(String facilities)
	{
		this.facilities = facilities;
	}

	public void setFare(String fare)
	{
		this.fare = fare;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOccupation(String occupation)
	{
		this.occupation = occupation;
	}

	public void setOffered(String offered)
	{
		this.offered = offered;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setPickupToPickupDist(String pickupToPickupDist)
	{
		this.pickupToPickupDist = pickupToPickupDist;
	}

	public void setPrefpicks(String prefpicks)
	{
		this.prefpicks = prefpicks;
	}

	public void setRating(String rating)
	{
		this.rating = rating;
	}

	public void setRequested(String requested)
	{
		this.requested = requested;
	}

	public void setRestricts(String restricts)
	{
		this.restricts = restricts;
	}

	public void setRider_dest_latlongs(String rider_dest_latlongs)
	{
		this.rider_dest_latlongs = rider_dest_latlongs;
	}

	public void setRider_src_latlongs(String rider_src_latlongs)
	{
		this.rider_src_latlongs = rider_src_latlongs;
	}

	/**
	 * The ticket is only stored, never checked for uniqueness, so two objects may carry the same
	 * ticket and still be unequal.
	 */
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

	public void setVacant(String vacant)
	{
		this.vacant = vacant;
	}

	public void setVname(String vname)
	{
		this.vname = vname;
	}

	public void setVno(String vno)
	{
		this.vno = vno;
	}

	public void setVtype(String vtype)
	{
		this.vtype = vtype;
	}

	public void setWait(String wait)
	{
		this.wait = wait;
	}
}
