/*
 * Plain data holder for the logged-in user: eleven String fields with getters and setters and no
 * checks. LoginActivity fills it field by field from the login reply and stores it through
 * SharedPreferencesUtil.setObject. Any field whose key is missing from that reply stays null.
 */
package com.mibenia.ko.entity;

/** 用户信息（登录/注册接口返回，以 JSON 存在 SharedPreferences "USER" 中） */
public class UserEntity {

	/**
	 * A String, copied as-is from the reply's "id" key.
	 */
	private String id;
	/**
	 * Filled from the reply's "tel" key. LoginActivity sends the phone as typed for the push
	 * alias, not this value, so the two are not guaranteed to match in form.
	 */
	private String tel;
	private String password;
	private String username;
	private String nickname;
	private String address;
	private String gender;
	private String idcard;
	private String email;
	private String icon;
	private String qq;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}
}
