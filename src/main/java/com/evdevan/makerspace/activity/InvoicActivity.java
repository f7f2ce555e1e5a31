/*
 * Collects invoice settings and hands them back to the calling screen as an InvoicBean result. An
 * optional "invoicBean" extra seeds three string fields (title code, content and invoice kind),
 * checks the matching radio buttons and shows or hides the company and lookup sections. Listeners
 * on three radio groups keep those fields and section visibilities in step with the user's
 * choices. On tv_ok the fields are validated and copied into the bean, which is returned with
 * RESULT_OK before the activity finishes.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.InvoicBean;
import com.evdevan.university.universityofmicro.R;

/**
 * describe:发票信息
 */


public class InvoicActivity extends BaseActivity
{


	//布局控件
	private TextView tv_ok;
	private LinearLayout ll_company_invoicinfo,ll_invoice_lookup,ll_invoicevalue;
	private EditText et_companyname,et_companycode;
	private RadioGroup rg_invoictype,rg_invoic_lookup,rg_invoic_value;
	private RadioButton rb_normal,rb_purpose;
	private RadioButton rb_person,rb_company;
	private RadioButton rb_noinvoice,rb_invoic_detail,rb_invoicclass;
	/**
	 * Bean received from the caller, or created on confirm when none was sent; it is changed in
	 * place and returned.
	 */
	private InvoicBean invoicBean;
	//自定义变量
	private String invoicetype="2",content="不开发票",type="普通发票";


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoic);
	}

	@Override
	protected void initView()
	{
		setBackEnable();
		setMiddleTitle("设置发票信息");
		this.tv_ok= (TextView) findViewById(R.id.tv_ok);
		this.ll_company_invoicinfo= (LinearLayout) findViewById(R.id.ll_company_invoicinfo);
		this.ll_invoice_lookup= (LinearLayout) findViewById(R.id.ll_invoice_lookup);
		this.ll_invoicevalue= (LinearLayout) findViewById(R.id.ll_invoicevalue);
		this.et_companyname= (EditText) findViewById(R.id.et_companyname);
		this.et_companycode= (EditText) findViewById(R.id.et_companycode);
		this.rg_invoictype= (RadioGroup) findViewById(R.id.rg_invoictype);
		this.rb_normal= (RadioButton) findViewById(R.id.rb_normal);
		this.rb_purpose= (RadioButton) findViewById(R.id.rb_purpose);
		this.rg_invoic_lookup= (RadioGroup) findViewById(R.id.rg_invoic_lookup);
		this.rb_person= (RadioButton) findViewById(R.id.rb_person);
		this.rb_company= (RadioButton) findViewById(R.id.rb_company);
		this.rg_invoic_value= (RadioGroup) findViewById(R.id.rg_invoic_value);
		this.rb_noinvoice= (RadioButton) findViewById(R.id.rb_noinvoice);
		this.rb_invoic_detail= (RadioButton) findViewById(R.id.rb_invoic_detail);
		this.rb_invoicclass= (RadioButton) findViewById(R.id.rb_invoicclass);
		// When the extra is absent, the defaults stay ("2", "不开发票", "普通发票") and this method checks
		// no radio button.
		invoicBean= (InvoicBean) getIntent().getSerializableExtra("invoicBean");
		if (invoicBean!=null){
			// The fields take the bean's values even if they match none of the strings below; with
			// an invoicetype other than "1" or "2", onClick later sets only that code on the bean.
			invoicetype=invoicBean.getInvoicetype();
			content=invoicBean.getContent();
			type=invoicBean.getType();
			if ("普通发票".equals(invoicBean.getType())){
               this.rb_normal.setChecked(true);
			}
			if ("增值税专用发票".equals(invoicBean.getType())){
				this.rb_purpose.setChecked(true);
			}
			if ("商品详情".equals(invoicBean.getContent())){
				this.rb_invoic_detail.setChecked(true);
				ll_invoice_lookup.setVisibility(View.VISIBLE);
			}
			if ("商品类别".equals(invoicBean.getContent())){
				this.rb_invoicclass.setChecked(true);
				ll_invoice_lookup.setVisibility(View.VISIBLE);
			}
			if ("不开发票".equals(invoicBean.getContent())){
				this.rb_noinvoice.setChecked(true);
				ll_invoice_lookup.setVisibility(View.GONE);
			}
			// "1" is the company title: the company section is shown and the saved company name
			// and taxpayer number are put back into the inputs.
			if ("1".equals(invoicBean.getInvoicetype())){
				ll_company_invoicinfo.setVisibility(View.VISIBLE);
				this.rb_company.setChecked(true);
				this.et_companyname.setText(invoicBean.getCompany());
				this.et_companycode.setText(invoicBean.getTaxpayer());
			}
			if ("2".equals(invoicBean.getInvoicetype())){
				ll_company_invoicinfo.setVisibility(View.GONE);
				this.rb_person.setChecked(true);
			}
		}
	}

	@Override
	protected void initData()
	{}

	@Override
	protected void initLisener()
	{
		//让单击事件生效
		tv_ok.setOnClickListener(this);
		// Only records the invoice kind label; no section depends on it.
		this.rg_invoictype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_normal:
						type="普通发票";
						break;
					case R.id.rb_purpose:
						type="增值税专用发票";
						break;
					default:break;
				}
			}
		});
		// Maps the company button to "1" and the person button to "2"; onClick branches on exactly
		// these codes.
		this.rg_invoic_lookup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_company:
						invoicetype="1";
						ll_company_invoicinfo.setVisibility(View.VISIBLE);
						break;
					case R.id.rb_person:
						invoicetype="2";
						ll_company_invoicinfo.setVisibility(View.GONE);
						break;
					default:break;
				}
			}
		});

		// The lookup section is hidden only for the 不开发票 choice and shown for either content
		// choice.
		this.rg_invoic_value.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_invoic_detail:
						content="商品详情";
                        ll_invoice_lookup.setVisibility(View.VISIBLE);
						break;
					case R.id.rb_invoicclass:
						content="商品类别";
						ll_invoice_lookup.setVisibility(View.VISIBLE);
						break;
					case R.id.rb_noinvoice:
						content="不开发票";
						ll_invoice_lookup.setVisibility(View.GONE);
						break;
					default:break;
				}
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()){
			case R.id.tv_ok:
			// Guarantees the result always carries a bean, even when the screen was opened without
			// one.
			if (invoicBean==null){
				invoicBean=new InvoicBean();
			}
			// Set before validation, so a failed check below has already updated the passed-in
			// bean's code while the activity stays open.
			invoicBean.setInvoicetype(invoicetype);
			if ("1".equals(invoicetype)){
				// Both company checks are skipped when content is 不开发票, so a company title with no
				// invoice is accepted even with empty inputs.
				if (!"不开发票".equals(content) && TextUtils.isEmpty(this.et_companyname.getText().toString())){
					showToast("单位名称不能为空！");
					return;
				}
				if (!"不开发票".equals(content) && TextUtils.isEmpty(this.et_companycode.getText().toString())){
					showToast("纳税人识别号不能为空！");
					return;
				}
				invoicBean.setType(type);
				invoicBean.setCompany(this.et_companyname.getText().toString());
				invoicBean.setTaxpayer(this.et_companycode.getText().toString());
				invoicBean.setContent(content);
			}
			// A person title clears the company and taxpayer to empty strings so earlier company
			// data is not returned.
			if ("2".equals(invoicetype)){
                invoicBean.setCompany("");
				invoicBean.setTaxpayer("");
				invoicBean.setType(type);
				invoicBean.setContent(content);
			}
			// Uses the same "invoicBean" key that initView reads, so the caller can pass the
			// result back to reopen with the choices restored.
			Intent intent=new Intent();
			intent.putExtra("invoicBean",invoicBean);
			setResult(RESULT_OK,intent);
			finish();
				break;
			default:break;
		}
	}
}
