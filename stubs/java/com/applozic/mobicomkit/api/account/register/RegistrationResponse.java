// Stand-in for Applozic's RegistrationResponse: the answer to a chat sign-in.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse { }
