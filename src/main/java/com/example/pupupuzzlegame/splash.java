/*
 * Launch intro that runs four animations one after another, each started from the previous one's
 * onAnimationEnd. The company text animates in, the "presents" text fades in, and the logo fades
 * in and out and is then hidden. Finally both texts fade out together, after which the menu
 * activity starts and this one finishes.
 */
package com.example.pupupuzzlegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatra.dallatra.R;

public class splash extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		initialize();
	}

	public void initialize(){
		// Only the first stage is started here; every later stage is started by the previous
		// stage's listener.
		animcompany();
		}
	
	public void animcompany(){
		Animation resAnimation = AnimationUtils.loadAnimation(this, R.anim.updownintro);
		resAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains to the "presents" fade once the company animation ends.
				animpresents();
			}
		});
		
		TextView tv = (TextView)findViewById(R.id.tvcomp);
		tv.setAnimation(resAnimation);
		tv.setVisibility(View.VISIBLE);
		tv.startAnimation(resAnimation);
	}
	
	public void animpresents(){
		Animation resAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeinintro);
		resAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains to the logo once "presents" has faded in.
				animlogo();
			}
		});
		
		TextView tv = (TextView)findViewById(R.id.tvpresents);
		tv.setAnimation(resAnimation);
		tv.setVisibility(View.VISIBLE);
		tv.startAnimation(resAnimation);
	}
	
	public void animlogo(){
		Animation resAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeinout);
		resAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ImageView iv = (ImageView)findViewById(R.id.ivlogo); 
				// The logo is hidden before the final fade, so only the two texts fade out.
				iv.setVisibility(View.INVISIBLE);
				animcompend();
			}
		});
		
		ImageView iv = (ImageView)findViewById(R.id.ivlogo); 
		iv.setAnimation(resAnimation);
		iv.setVisibility(View.VISIBLE);
		iv.startAnimation(resAnimation);
	}
	
	public void animcompend(){
		Animation resAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeoutintro);
		resAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The texts are set invisible so they stay hidden after the fade animation ends.
				TextView tv = (TextView)findViewById(R.id.tvpresents);
				tv.setVisibility(View.INVISIBLE);
				tv = (TextView)findViewById(R.id.tvcomp);
				tv.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(getApplicationContext(), InitScreen.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so back from the menu does not
				// replay it.
				finish();
			}
		});
		

		// The same Animation instance is set and started on both text views, so the two fade out
		// together and share one listener.
		TextView tv = (TextView)findViewById(R.id.tvcomp);
		tv.setAnimation(resAnimation);
		tv.startAnimation(resAnimation);
		
		tv = (TextView)findViewById(R.id.tvpresents);
		tv.setAnimation(resAnimation);
		tv.startAnimation(resAnimation);
	}
}
