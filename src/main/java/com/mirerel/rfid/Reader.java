package com.mirerel.rfid;

import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.bean.config.CmdStatus;
import com.mirerel.rfid.bean.config.GPI;
import com.mirerel.rfid.bean.config.GPO;
import com.mirerel.rfid.bean.config.GpiSetting;
import com.mirerel.rfid.bean.config.GpioValue;
import com.mirerel.rfid.bean.config.ModuleSettingType;
import com.mirerel.rfid.bean.config.RFMode;
import com.mirerel.rfid.bean.config.Region;
import com.mirerel.rfid.bean.config.Select;
import com.mirerel.rfid.bean.receive.Antenna;
import com.mirerel.rfid.bean.receive.DynamicQ;
import com.mirerel.rfid.bean.receive.Failure;
import com.mirerel.rfid.bean.receive.Frequency;
import com.mirerel.rfid.bean.receive.Gen2XInfo;
import com.mirerel.rfid.bean.receive.GpiInfo;
import com.mirerel.rfid.bean.receive.GpioInfo;
import com.mirerel.rfid.bean.receive.Hardware;
import com.mirerel.rfid.bean.receive.ModuleInfo;
import com.mirerel.rfid.bean.receive.ProductInfo;
import com.mirerel.rfid.bean.receive.QValue;
import com.mirerel.rfid.bean.receive.Query;
import com.mirerel.rfid.bean.receive.RFModeInfo;
import com.mirerel.rfid.bean.receive.ReadTag;
import com.mirerel.rfid.bean.receive.ReturnLoss;
import com.mirerel.rfid.bean.receive.RssiFilter;
import com.mirerel.rfid.bean.receive.Success;
import com.mirerel.rfid.bean.receive.TagSet;
import com.mirerel.rfid.bean.receive.Version;
import com.mirerel.rfid.bean.receive.WrittenTag;
import com.mirerel.rfid.bean.send.AntConfig;
import com.mirerel.rfid.bean.send.CustomInventoryConfig;
import com.mirerel.rfid.bean.send.DynamicQConfig;
import com.mirerel.rfid.bean.send.FrequencyConfig;
import com.mirerel.rfid.bean.send.Gen2XConfig;
import com.mirerel.rfid.bean.send.Gen2XParam;
import com.mirerel.rfid.bean.send.InventoryConfig;
import com.mirerel.rfid.bean.send.LedConfig;
import com.mirerel.rfid.bean.send.LockConfig;
import com.mirerel.rfid.bean.send.ModuleConfig;
import com.mirerel.rfid.bean.send.QConfig;
import com.mirerel.rfid.bean.send.QueryConfig;
import com.mirerel.rfid.bean.send.ReadConfig;
import com.mirerel.rfid.bean.send.ReturnLossConfig;
import com.mirerel.rfid.bean.send.SelectConfig;
import com.mirerel.rfid.bean.send.WriteAdvanceConfig;
import com.mirerel.rfid.bean.send.WriteConfig;
import com.mirerel.rfid.communication.ConnectHandle;
import com.mirerel.rfid.communication.GpiStatusHandle;
import com.mirerel.rfid.communication.HeartbeatHandle;
import com.mirerel.rfid.communication.InventoryHandle;

import java.util.List;

/**
 * RFID读写器
 */
public interface Reader {

	/**
	 * 连接读写器
	 * @param connectHandle 连接接口
	 * @return true 连接成功 false 连接失败
	 */
	boolean connect(ConnectHandle connectHandle);

	/**
	 * 当前读写器是否连接
	 * @return true 已连接 false 未连接
	 */
	boolean isConnected();

	/**
	 * 当前读写器是否盘问中
	 * @return true 盘问中 false 未盘问
	 */
	boolean isReading();

	/**
	 * 断开连接
	 */
	void disconnect();

	/**
	 * 设置通讯超时时间
	 * @param timeout 超时时间
	 */
	void setTimeout(long timeout);

	/**
	 * 设置盘点回调
	 * @param inventoryHandle InventoryHandle
	 */
	void setInventoryCallback(InventoryHandle inventoryHandle);

	/**
	 * 下位机连接时的心跳回调
	 * @param heartbeatHandle HeartbeatHandle
	 */
	void setHeartbeatCallback(HeartbeatHandle heartbeatHandle);

	/**
	 * 设置GPI的状态回调
	 * @param gpiStatusHandle GpiStatusHandle
	 */
	void setGpiStatusCallback(GpiStatusHandle gpiStatusHandle);

	/**
	 * 获取读写器版本号
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getVersion(Consumer<Version> onSuccess, Consumer<Failure> onError);

	/**
	 * 输出功率设置
	 * @param power    功率
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setOutputPower(int power, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取输出功率
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getOutputPower(Consumer<Antenna> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置单个天线配置
	 * @param antConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setAntConfig(AntConfig antConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取单个天线配置
	 * @param port
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getAntConfig(int port, Consumer<Antenna> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置模块信息
	 * @param moduleConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setModuleInfo(ModuleConfig moduleConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取模块信息
	 * @param socSetting 设置类型
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getModuleInfo(ModuleSettingType socSetting, Consumer<ModuleInfo> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置Q值
	 * @param qConfig 配置
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setQ(QConfig qConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取Q值
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getQ(Consumer<QValue> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置查询
	 * @param queryConfig 配置
	 */
	void setQuery(QueryConfig queryConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取查询
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getQuery(Consumer<Query> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置快速盘点
	 * @param enable 是否启用快速盘点
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setFastId(boolean enable, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取快速盘点
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getFastId(Consumer<TagSet> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置标签配置
	 * @param tidSingle 单获TID
	 * @param objectTimes 对象读写标签总数
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setTagConfig(boolean tidSingle, boolean objectTimes, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取标签配置
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getTagConfig(Consumer<TagSet> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取硬件信息
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getHardwareInfo(Consumer<Hardware> onSuccess, Consumer<Failure> onError);

	/**
	 * 重启设备
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void reset(Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置频段
	 * @param region 频段
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setRegion(Region region,Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 查询频段
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getRegion(Consumer<Frequency> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置频道
	 * @param frequencyConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setFrequency(FrequencyConfig frequencyConfig,Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 查询频道
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getFrequency(Consumer<Frequency> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置射频功能
	 * @param rfMode 模式
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setRFMode(RFMode rfMode, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 获取射频功能
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getRFMode(Consumer<RFModeInfo> onSuccess, Consumer<Failure> onError);

	/**
	 * 开启 连续波。
	 * @param port  天线端口
	 * @param power  功率
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void cwOn(int port,
			int power,
			Consumer<Success> onSuccess,
			Consumer<Failure> onError);

	/**
	 * 关闭 连续波
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void cwOff(Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 开启 伪随机。
	 * @param port 天线端口
	 * @param power 功率
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void prbsOn(int port,
			int power,
			Consumer<Success> onSuccess,
			Consumer<Failure> onError);

	/**
	 * 关闭 伪随机
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void prbsOff(Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置RSSI过滤
	 * @param enable is effective
	 * @param rssi 理论值
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setRssiFilter(boolean enable, float rssi, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 读取RSSI过滤
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getRssiFilter(Consumer<RssiFilter> onSuccess, Consumer<Failure> onError);

	/**
	 * 开始实时盘点
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void startInventory(Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 停止实时盘点
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void stopInventory(Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * inlay标签快速盘点读数据
	 * @param inventoryConfig 配置
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void startInlayRead(InventoryConfig inventoryConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 停止inlay标签快速盘点读数据
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void stopInlayRead(Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 自定义盘点
	 * @param customInventoryConfig 配置
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void startCustomInventory(CustomInventoryConfig customInventoryConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 停止自定义盘点
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void stopCustomInventory(Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 读取标签
	 * @param readConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void readTag(ReadConfig readConfig, Consumer<ReadTag> onSuccess, Consumer<Failure> onError);

	/**
	 * 写入标签
	 * @param writeConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void writeTag(WriteConfig writeConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 写入标签 高级配置
	 * @param writeConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void writeTagAdvance(WriteAdvanceConfig writeConfig, Consumer<WrittenTag> onSuccess, Consumer<Failure> onError);


	/**
	 * EPC区块写数据
	 * @param writeConfig WriteConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void writeTagBlock(WriteConfig writeConfig, Consumer<WrittenTag> onSuccess, Consumer<Failure> onError);

	/**
	 * 写入标签 强制写入
	 * @param writeConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void writeTagForce(WriteConfig writeConfig, Consumer<WrittenTag> onSuccess, Consumer<Failure> onError);

	/**
	 * 锁定标签
	 * @param lockConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void lockTag(LockConfig lockConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 灭活标签
	 * @param accessPassword 访问密码
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void killTag(String accessPassword,Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置选择标签
	 * @param selectConfig
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void selectTag(SelectConfig selectConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置选择模式
	 * @param select
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setSelectMode(Select select, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置动态Q值
	 * @param dynamicQConfig 配置
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setDynamicQ(DynamicQConfig dynamicQConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);


	/**
	 * 获取动态Q值
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getDynamicQ(Consumer<DynamicQ> onSuccess, Consumer<Failure> onError);


	/**
	 * 读取天线回波损耗
	 * @param returnLossConfig 配置
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getReturnLoss(ReturnLossConfig returnLossConfig, Consumer<ReturnLoss> onSuccess, Consumer<Failure> onError);


	/**
	 * 设置通用输入输出
	 * @param gpiSettings GPI 输入
	 * @param gpioValues GPO 输出
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setGpioEx(List<GpiSetting> gpiSettings, List<GpioValue> gpioValues, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 读取通用输入输出
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getGpioEx(Consumer<GpioInfo> onSuccess, Consumer<Failure> onError);

	/**
	 * 心跳
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void sendHeartbeatEx(Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置LED灯
	 * @param ledConfig 配置
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setLed(LedConfig ledConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);


	/**
	 * 读取通用输入
	 * @param gpi
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getGpiEx(GPI gpi, Consumer<GpiInfo> onSuccess, Consumer<Failure> onError);

	/**
	 * 设置通用输出
	 * @param gpo
	 * @param value
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void setGpoEx(GPO gpo, GpioValue value, Consumer<Success> onSuccess, Consumer<Failure> onError);


	/**
	 * 获取产品信息
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void getProductInfo(Consumer<ProductInfo> onSuccess, Consumer<Failure> onError);


	/**
	 * 命令状态
	 * @param callback
	 */
	void setCommandStatusCallback(Consumer<CmdStatus> callback);

	/**
	 * 原始数据
	 * @param sendCallback  发送原始数据callback
	 * @param receiveCallback  响应原始数据callback
	 */
	void setOriginalDataCallback(Consumer<byte[]> sendCallback,
								 Consumer<byte[]> receiveCallback);


	/**
	 * 弱标签专用盘点
	 * @param repeat 重复盘点次数
	 * @param dbm 信号强度
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void startWeakTagInventory(int repeat, int dbm, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 停止弱标签专用盘点
	 * @param onSuccess
	 * @param onError
	 */
	void stopWeakTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onError);


	/**
	 * 多标签专用盘点
	 * @param count 标签数
	 * @param minDbm 信号强度
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void startMultiTagInventory(int count, int minDbm, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 停止多标签专用盘点
	 * @param onSuccess
	 * @param onError
	 */
	void stopMultiTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onError);


	/**
	 * 少标签专用盘点
	 * @param count 标签数
	 * @param onSuccess 成功回调
	 * @param onError 失败回调
	 */
	void startFewTagInventory(int count, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 停止少标签专用盘点
	 * @param onSuccess
	 * @param onError
	 */
	void stopFewTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onError);


	/**
	 * 设置GEN 2X 配置
	 * @param gen2XParam 参数
	 * @param onSuccess
	 * @param onError
	 */
	void setGen2XParam(Gen2XParam gen2XParam, Consumer<Success> onSuccess, Consumer<Failure> onError);


	/**
	 * 获取GEN 2X 参数
	 * @param onSuccess
	 * @param onError
	 */
	void getGen2XParam(Consumer<Gen2XInfo> onSuccess, Consumer<Failure> onError);

	/**
	 * 开始G2X 盘点
	 * @param gen2XConfig 参数
	 * @param onSuccess
	 * @param onError
	 */
	void startGen2XInventory(Gen2XConfig gen2XConfig, Consumer<Success> onSuccess, Consumer<Failure> onError);

	/**
	 * 停止G2X 盘点
	 * @param onSuccess
	 * @param onError
	 */
	void stopGen2XInventory(Consumer<Success> onSuccess, Consumer<Failure> onError);



}
