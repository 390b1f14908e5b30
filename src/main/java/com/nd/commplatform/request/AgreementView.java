/*
 * Shows the registration agreement as a scrolling, untitled page inside the frame content host.
 * onPrepare sets the frame flags and createContentView inflates the layout. onViewCreated finds
 * the text view and fills it with text decompressed from a zipped raw resource. onLoad is empty,
 * so the text is read only when the view is created, and an IOException is just printed, leaving
 * the text view as inflated.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.NdFrameInnerContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AgreementView extends NdFrameInnerContent {

	protected TextView agreementText;
	
	public AgreementView(Context context) {
		super(context);
	}

	@Override
	protected void onPrepare() {
		needsRefresh = true;
		needsReload = true;
		titleText = getContext().getString(R.string.nd_registered_agreement);
		hasPanel = false;
		text = null;
		clickListener = null;
		showTitle = false;
		useScrollView = true;
	}
	
	/**
	 * Reads the agreement text from the zipped raw resource
	 */
	protected String readAgreementText() throws IOException {
		InputStream is = getContext().getResources().openRawResource(R.raw.nd_regist_agreement);
		ZipInputStream zis = new ZipInputStream(is);
		// The reader wraps the zip stream, so readLine returns the decompressed bytes of the
		// current entry, decoded with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(zis));
		ZipEntry ze = zis.getNextEntry();
		StringBuffer sb = new StringBuffer();

		// Entries are scanned until one is named nd_regist_agreement.txt; if none matches, the
		// result is an empty string.
		while (ze != null) {
			String name = ze.getName();
			if (name.equals("nd_regist_agreement.txt")) {
				String str = br.readLine();
				while (str != null) {
					sb.append(str);
					// readLine strips line terminators, so each line is re-ended with '\n';
					// "a\r\nb" becomes "a\nb\n".
					sb.append('\n');
					str = br.readLine();
				}
				break;
			}
			ze = zis.getNextEntry();
		}

		br.close();
		zis.close();
		is.close();

		return sb.toString();
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.nd_frame_text_content_agreement, null);
	}

	@Override
	protected void onViewCreated(View view) {
		agreementText = (TextView) view.findViewById(R.id.nd_agreement_text);
		try {
			agreementText.setText(readAgreementText());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLoad(boolean useCache, int selection) {
	}

}
