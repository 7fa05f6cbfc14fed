/*
 * Builds a contact form whose send button packs the typed name and message into a mailto intent.
 * The user picks an email app through a chooser, and then all three fields are cleared.
 */
package com.lormerex.tbeh.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lormerex.tbeh.R;

public class ContactFragment  extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        TextView buttonSend = view.findViewById(R.id.text_send);
        EditText etName = view.findViewById(R.id.edit_name);
        EditText etEmail = view.findViewById(R.id.edit_email);
        EditText etMessage = view.findViewById(R.id.edit_message);

        buttonSend.setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI limits the candidates to apps that register for that
            // scheme. The recipient is fixed here rather than read from a field.
            sendIntent.setData(Uri.fromParts("mailto", "contact@developer.example", null)); // only email apps should handle this
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The body is two labeled lines. For example, name "Sam" and message "Hi" give "<name
            // label> : Sam", a newline, then "<message label> : Hi", with the labels taken from
            // string resources.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.name) + " : " + etName.getText().toString()+
                    "\n" + getString(R.string.message) + " : " + etMessage.getText().toString());

            startActivity(Intent.createChooser(sendIntent, "Send email..."));

            // The fields are cleared as soon as the chooser is started, not after any mail is
            // sent. They are therefore empty even if the user backs out of the chooser.
            etName.setText("");
            etEmail.setText("");
            etMessage.setText("");

        });


        return view;

    }
}
