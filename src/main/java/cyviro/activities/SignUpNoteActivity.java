/*
 * Shows an introductory note before sign-up and lets the user continue or leave. onCreate builds a
 * WebView in code, adds it to the articleList layout and loads one of two HTML texts chosen by the
 * device's default language. Sign Up Now opens PhoneVarifyActivity and closes this screen; Cancel
 * only closes it.
 */
package cyviro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyviro.R;

import java.util.Locale;

import cyviro.framework.BaseActivity;

@SuppressWarnings("deprecation")
public class SignUpNoteActivity extends BaseActivity {
	
	TextView txtSignUpPage;
	TextView txtSignUpPageCancel;
	private WebView textContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_signup_note);
	LinearLayout articleList = (LinearLayout) findViewById(R.id.articleList);
	// The WebView is created in code and not inflated, so articleList must be a LinearLayout in
	// activity_signup_note for the cast to succeed; the vertical scroll bar is turned off.
	textContent = new WebView(this );
	textContent.setVerticalScrollBarEnabled(false);
	articleList.addView(textContent);
	

	txtSignUpPage = (TextView) findViewById(R.id.txtSignUpNow);
	txtSignUpPageCancel = (TextView) findViewById(R.id.txtCancelSignUpNote);
	
	// getLanguage returns only the language code, so every Spanish locale picks the Spanish text
	// whatever its country; the country is read only for the log line.
	String lan = Locale.getDefault().getLanguage();
	String country = Locale.getDefault().getCountry();
	// Written at error level every time the screen is created.
	Log.e(this.getClass().getSimpleName(), "lang is "+lan+" and country is "+country);
	
	// "es" loads the Spanish text; any other language loads the English text.
	if(!lan.equals("es")){
	String sLine1 ="CyviRo is not the typical app in your phone. It is not a social app, not an entertainment app, not a game app, not a knowledge app. <br><br>";
	String sLine2 ="<font color=#C62828>CyviRo is an EMERGENCY RESPONSE app</font> with powerful communications features built in to get help or support or assistance to you when  you face an emergency. CyviRo is being built to provide assistance to you anywhere in the world during an emergency you face, at home, on the road, in the airport, at train stations, or any place which has mobile network converage. <font color=#C62828>Our target is to cover the entire world (mobile network coverage area) by 1st Jan, 2020.</font><br><br>";
	String sLine3 ="CyviRo app is useless and ineffective unless you enter basic information while signing into your CyviRo Account, keep basic information up to date and location services on. Without this information and location services being on, CyviRo cannot be of any assistance to you when you face an emergency or to another user on the network when that individual faces an emergency.<br><br>";
	String sLine4 ="So, <font color=#C62828>please take the next 3 - 5 mintures to fill in the information </font>this is asked for in the next few pages and become part of the CyviRo-ONE GLOBAL EMERGENCY RESPONSE NETWORK. This can help you, your loved ones or another human being when faced with an emergency.<br><br>";
	String sLine5 ="<center>Join the CyviRo Network</center><br><br>";
	
	// Renders the text at 80 percent of the default size.
	textContent.getSettings().setTextZoom(80);
	// With a null base URL, the HTML is declared UTF-8 both in the MIME type and in the encoding
	// argument. The first four blocks share one justified paragraph, and the closing line sits in
	// a paragraph of its own.
	textContent.loadDataWithBaseURL(null, "<p style=\"text-align: justify\">"+sLine1+sLine2+sLine3+sLine4+"</p><p>"+sLine5+"</p>", "text/html; charset=utf-8", "utf-8", null);
	}
	// This test is the exact opposite of the one above, so exactly one version of the text is
	// loaded.
	if(lan.equals("es")){
	String sLine1 ="CyviRo no es la típica aplicación en su teléfono. No es una aplicación social, no es una aplicación de entretenimiento, no es un juego, no es una aplicación de conocimientos. <br>";
	String sLine2 ="<font color=#C62828>Con potentes funciones de comunicación integradas </font>para ofrecer ayuda o apoyo o asistencia a usted cuando se enfrenta a una emergencia. CyviRo está siendo construido para proporcionarle asistencia a usted en cualquier parte del mundo durante una emergencia que enfrenta, en casa, en la carretera, en el aeropuerto, en estaciones de tren o en cualquier lugar que tiene cobertura de red móvil. <font color=#C62828>Nuestro objetivo es cubrir todo el mundo (área de cobertura de la red móvil) hasta el 1 de enero, 2020.</font><br><br>";
	String sLine3 ="La aplicación CyviRo es inútil e ineficaz a menos que usted introduzca la información importante básica, mientras que accede a su cuenta CyviRo y mantiene la información básica para que esté al día. Sin esta información, CyviRo no puede servir de ninguna ayuda a usted cuando se enfrente a una situación de emergencia o a otro usuario en la red cuando ese individuo se enfrenta a una situación de emergencia.<br><br>";
	String sLine4 ="<font color=#C62828>Así que, por favor tome los próximos 3 - 5 minutos para completar la información</font>  que se solicita en las siguientes páginas y sea parte de la CyviRo - UNA RED GLOBAL DE RESPUESTA A EMERGENCIAS. Esto puede ayudarle a usted, a su familia o a otro ser humano cuando se enfrenta a una situación de emergencia.<br><br>";
	String sLine5 ="<center>Unirse a la red Cyviro</center><br><br>";
			
	textContent.getSettings().setTextZoom(80);
		textContent.loadDataWithBaseURL(null, "<p style=\"text-align: justify\">"+sLine1+sLine2+sLine3+sLine4+"</p><p>"+sLine5+"</p>", "text/html; charset=utf-8", "utf-8", null);
	}		

	txtSignUpPage.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// finish removes the note from the back stack, so Back from phone verification does
			// not return here.
			startActivity(new Intent(SignUpNoteActivity.this,PhoneVarifyActivity.class));
			finish();	
		}
	});
	
	txtSignUpPageCancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Closes the note without starting anything, which returns to the previous screen.
			finish();	
		}
	});
	}
	
	
		/**
		 * Every menu item, including Up, acts as Back, and returning true marks it handled.
		 */
		@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

}
