/*
 * Activity that posts a training result to Facebook. On creation it shows a dialog that cannot be
 * dismissed and offers one network. Picking it starts Facebook authorization, with this activity
 * as the listener for both the login and the later publish dialog. onComplete receives both
 * results and tells them apart by the returned bundle. Failures from either step are logged and
 * lead to an error dialog that closes the activity.
 */
package com.obdenor.CyclingTrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obdenor.CyclingTrainer.facebook.DialogError;
import com.obdenor.CyclingTrainer.facebook.Facebook;
import com.obdenor.CyclingTrainer.facebook.FacebookError;

import org.json.JSONObject;

/**
 *	Clase encargada de publicar un mensaje, mostrándolo por pantalla las diferentes opciones de los social media
 *	de los cuales se dispone en cada momento.
 *	Publicación en Facebook
 *	
 */
public class PublicarResultado extends Activity implements Facebook.DialogListener{
	
	private static final String TAG = "PUBLICAR FACEBOOK";
	private String texto;
	
	/*****Facebook****/
	private static final String id="YOUR_FACEBOOK_APP_ID";
	/**
	 * Created only when the Facebook option is picked; the callbacks that use it only arrive after
	 * authorize, so it is set by then.
	 */
	private Facebook facebookClient;
	/* Permisos para publicar datos en facebook */
	private final String[] permisos={"publish_stream","offline_access"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		dialogoFacebookTwitter();
		// Reading the text after the dialog is shown still works, because the text is only used in
		// a later callback, after onCreate has returned.
		texto = getIntent().getExtras().getString("com.obdenor.CyclingTrainer.Entrenamiento.publicarFacebook");
    }
	
	@Override
    public void onResume() {
        super.onResume();
        
    }
	
	//muestra un dialogo para elegir la red social en la que publicar
	private void dialogoFacebookTwitter(){
		final String []opciones={"Facebook"};
		AlertDialog.Builder ab=new AlertDialog.Builder(this);
		ab.setTitle(R.string.dialogo_publicar_titulo);
		// The back key cannot dismiss the dialog, so the user either picks a network or cancels,
		// and cancelling finishes the activity.
		ab.setCancelable(false);
		ab.setNegativeButton(R.string.avisoErrorFacebook_boton_cancelar,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ab.setItems(opciones,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int opt) {
				// opt is the index into opciones; only index 0 exists.
				switch(opt){
					case 0:{//Facebook
						facebookClient = new Facebook(id);
						facebookClient.authorize(PublicarResultado.this,permisos,PublicarResultado.this);
						break;
					}
					default:break;
				}
			}
		});
		ab.show();
	}



	@Override
	public void onCancel() {
		Log.e(TAG,"Facebook onCancel");
	}

	@Override
	public void onComplete(Bundle values) {
		// An empty bundle means the user cancelled, a bundle without "post_id" is the login
		// result, and a bundle with it is the publish result.
		if (values.isEmpty()) {//El usuario ha cancelado la autorizacion en facebook
			finish();
		}else if (!values.containsKey("post_id")){//Todo ha ido correctamente
			//facebook está logeado correctamente, pasamos a publicar el contenido
			try {
				Bundle parametros=new Bundle();
				   // The attachment is a JSON string like {"caption":"He recorrido:
				   // ","description":texto}.
				   parametros.putString("attachment", new JSONObject().put("caption", "He recorrido: ")
				    							.put("description", texto).toString());
				   // Passing this as the listener again sends the publish result back to
				   // onComplete, which is why "post_id" is checked there.
				   facebookClient.dialog(this, "stream.publish", parametros,this);
			    
			}catch(Exception e) {
				Log.e(TAG,"Error posteando: "+e.getMessage());
				mostrarDialogoError();
			}
		}else {
			//publicacion del resultado realizada correctamente
			Toast.makeText(PublicarResultado.this, "Pulicado en Facebook correctamente", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onError(DialogError e) {
		Log.e(TAG,"Facebook onError: "+e.getMessage());
		mostrarDialogoError();
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.e(TAG,"Facebook onFacebookError: "+e.getMessage());
		mostrarDialogoError();
	}
	
	/**
	 * The dialog cannot be cancelled, so its only button is the way out, and it finishes the
	 * activity.
	 */
	public void mostrarDialogoError(){
		AlertDialog d=new AlertDialog.Builder(PublicarResultado.this).create();
		d.setTitle(getResources().getString(R.string.avisoErrorFacebook_Title));
		d.setMessage(getResources().getString(R.string.avisoErrorFacebook_Message));
		d.setCancelable(false);
		d.setIcon(R.drawable.facebook_icon);
		d.setButton(getResources().getString(R.string.avisoErrorFacebook_boton_aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		d.show();
	}

	
}
