/*
 * Lists, adds, renames and deletes units stored under "Units". getUnits attaches a
 * ChildEventListener that appends units to unitsList, which UnitAdapter shows, and replaces a row
 * when its unit changes; onDestroy detaches it. ShowAddingDialog is public and takes "" to add or
 * a unit id to rename. Adding goes through addUnitORUpdate, which queries by name before creating
 * a node under a push key, and renaming goes through updateUnit. editUnitName is set by the most
 * recent dialog and read by validateForm and by addUnitORUpdate.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.adapter.UnitAdapter;
import com.lormerex.tbeh.firebaseVersion.model.Units;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.views.MyRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingActivity extends AppCompatActivity {

    private TextView textToolBar;
    private MyRecyclerView recyclerUnits;
    private final List<Units> unitsList= new ArrayList<>();
    private FloatingActionButton addUnitFirebase;
    /**
     * Points at the text field of the most recently opened dialog; validateForm and
     * addUnitORUpdate act on that dialog's input.
     */
    private EditText editUnitName;
    private ImageView imageBack;


    private DatabaseReference mReference;
    private UnitAdapter unitAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ChildEventListener unitsListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView so the language and layout direction
        // apply when the layout is inflated.
        MyContextWrapper.changeLanguage(this, "ar");
        MyContextWrapper.forceRTLIfSupported(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mReference = FirebaseDatabase.getInstance().getReference("Units");
        //keep copy of data to make more fast
        mReference.keepSynced(true);

        imageBack=findViewById(R.id.imageBack);
        textToolBar =findViewById(R.id.textToolBar);
        recyclerUnits= findViewById(R.id.recyclerUnits);
        addUnitFirebase=findViewById(R.id.addUnitFirebase);

        textToolBar.setText(getString(R.string.setting));

        addUnitFirebase.setOnClickListener(v -> {
            // an empty unit id opens the dialog in add mode
            ShowAddingDialog("");

        });

        imageBack.setOnClickListener(v -> onBackPressed());

        initializeControllers();
    }

    // initializeControllers for recyclerView
    private void initializeControllers() {
        // The adapter shares unitsList, so the listener's changes to the list only need a notify
        // call to reach the screen.
        unitAdapter=new UnitAdapter(unitsList,this);
        mLayoutManager=new LinearLayoutManager(this);
        recyclerUnits.setLayoutManager(mLayoutManager);
        recyclerUnits.setAdapter(unitAdapter);

        getUnits();

    }


    private void getUnits(){
        // The listener is kept in unitsListener so onDestroy can detach it. When it is attached,
        // onChildAdded fires once for each existing unit and then once for each new one.
        unitsListener = mReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                Units unitsModel= dataSnapshot.getValue(Units.class);
                unitsList.add(unitsModel);
                unitAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Units unitsModel= dataSnapshot.getValue(Units.class);
                for (int i = 0; i < unitsList.size(); i++) {
                    // Rows are matched by unitId: renaming unit "X" replaces the row whose id is
                    // "X" and redraws only that position.
                    if (unitsList.get(i).getUnitId().equals(unitsModel.getUnitId())) {
                        unitsList.set(i, unitsModel);
                        unitAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before super.onDestroy, so no callback touches the adapter
        // after the screen is gone.
        mReference.removeEventListener(unitsListener);
        super.onDestroy();
    }


    /**
     * An empty unitId adds a new unit and any other value renames that unit. After a valid submit
     * the dialog closes right away, before any database result arrives.
     */
    public void ShowAddingDialog(final String unitId){
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        // The dialog gets the RTL setting separately from the activity.
        MyContextWrapper.forceRTLIfSupported(this, dialog);

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_add_unit);


        dialog.show();
        ImageView imageExit=dialog.findViewById(R.id.image_exit);
        editUnitName=dialog.findViewById(R.id.editUnitName);
        TextView textAdd=dialog.findViewById(R.id.textAdd);

        textAdd.setOnClickListener(v -> {
            if (!validateForm()) {
                return;
            }
            // equalsIgnoreCase("") is true only for the empty string, so any non-empty id takes
            // the rename path.
            if (unitId.equalsIgnoreCase("")){
                addUnitORUpdate(editUnitName.getText().toString());
                Log.e("add","add");

            }else{
                updateUnit(unitId, editUnitName.getText().toString());
                Log.e("update","update");

            }
            // Closed without waiting: for an add, a duplicate-name toast or a failure toast may
            // appear after the dialog is gone.
            dialog.cancel();

        });

        imageExit.setOnClickListener(v -> {
            dialog.cancel();

        });
    }


    private void addUnitORUpdate(final String unitName){
        // The name match is exact and case-sensitive, so "Kg" and "kg" count as different names.
        mReference.orderByChild("unitName").equalTo(unitName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Units unitsModel = dataSnapshot.getValue(Units.class);
                if(unitsModel == null){
                    // push() generates a new unique key locally; it is both the node key and the
                    // unitId stored inside the record, which lets onChildChanged find the row by
                    // id.
                    String unitId = mReference.push().getKey();
                    createUnit(new Units(unitId, unitName), unitId);
                    editUnitName.setText("");
                }else{
                    Toast.makeText(SettingActivity.this,getString(R.string.unitExist), Toast.LENGTH_LONG).show();

                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {


            }
        });
    }



    private void createUnit(Units unitsModel,String unitId){
        // setValue writes the whole unit at its key. The success listener does nothing, and a
        // failure shows the error_create_user toast.
        mReference.child(unitId).setValue(unitsModel)
                .addOnSuccessListener(aVoid -> {
                }).addOnFailureListener(e -> Toast.makeText(SettingActivity.this, getString(R.string.error_create_user), Toast.LENGTH_LONG).show());
    }

    private void updateUnit(String unitId, String unitName){
        // Renaming does not check for duplicate names; only addUnitORUpdate runs that query.
        Units unitsModel= new Units();
        unitsModel.setUnitId(unitId);
        unitsModel.setUnitName(unitName);

        // updateChildren writes only the keys from toMap; other children of the unit stay.
        Map<String,Object> stringObjectMap= unitsModel.toMap();
        mReference.child(unitId).updateChildren(stringObjectMap);
    }

    /**
     * Removes the node from the database. The adapter takes the row off unitsList itself;
     * onChildAdded and onChildChanged keep the rest of the list up to date.
     */
    public void removeUnit(String unitId){
        mReference.child(unitId).removeValue();
        Log.e("unitId",">>"+ unitId);

    }


    /**
     * Only emptiness is checked here; text made only of spaces passes and is saved as typed.
     */
    private boolean validateForm() {
        boolean valid = true;

        if (TextUtils.isEmpty(editUnitName.getText().toString())) {
            editUnitName.setError(getString(R.string.required));
            valid = false;
        } else {
            editUnitName.setError(null);
        }


        return valid;
    }
}
