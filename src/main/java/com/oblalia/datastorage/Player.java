/*
 * Holds one player's id, login and name fields and post code as plain properties, with getters and
 * setters and no checks; id is 0 until set.
 */
package com.oblalia.datastorage;

/**
 * A row of the players table.
 */
public class Player {
	private int id;
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	/**
	 * It is kept as a string, so leading zeros and letters survive.
	 */
	private String postCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
}
